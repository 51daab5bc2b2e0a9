/*
 * Runs a non-blocking NIO client connection on its own thread: connect records the address and
 * starts the thread, and run opens the selector and channel, completes the connection, then reads
 * bytes, parses them into messages and passes each one to the receive handler. Outgoing
 * transactions go through the send thread, while sendTo writes one message's bytes directly. The
 * connecting and connected flags are shared between callers and this thread, and they decide what
 * close tears down and whether it reports connectFailed or disconnected.
 */
package com.dalnetix.cinclient.socket;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinDebugTracer;
import com.dalnetix.cinclient.CinTracer;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.CinTransactionManager;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageParser;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class CinSocket extends Thread
{
	private ICinSocketCallback callback;
	private CinSocketSendThread sendThread;
	private boolean connected;
	private boolean connecting;
	private boolean authorized;
	private Selector selector;
	private SocketChannel channel;
	private InetSocketAddress address;
	/**
	 * Select timeout in milliseconds. It is at least 4000 while connecting and becomes 0, meaning
	 * block without limit, once the connection is made.
	 */
	private int timeout = 0;
	private CinMessageParser messageParser;
	private CinTransactionManager transactionManager;
	/**
	 * The transaction manager starts at once, but the send thread starts only when a connection
	 * completes.
	 */
	public CinSocket(ICinSocketCallback callback)
	{
		this.setName("CinSocketThread");
		messageParser = new CinMessageParser();
        this.callback = callback;
        sendThread = new CinSocketSendThread(this);
        transactionManager = new CinTransactionManager(this);
        transactionManager.start();
        receiveHandler = new CinSocketReceiveHandler(this);
        connecting = false;
        authorized = false;
	}
    private void openConnection(InetSocketAddress endpoint, int millisecond)
    {
        address = endpoint;
        timeout = millisecond;
        // A requested timeout is raised to a 4000 ms floor, so connect(host, port, 1500) waits
        // 4000 ms. If select sees no event by then it returns 0, the loop ends, and close reports
        // connectFailed.
        if (timeout < 1000 * 4)
        {
        	timeout = 1000 * 4;
        }
        // A Thread can be started only once, so one CinSocket instance runs the connect-and-read
        // loop a single time.
        this.start();
    }
    private boolean writeBuffer(ByteBuffer buffer)
    {
        boolean result = false;
        try
        {
            // Returns false without writing when there is no connected channel. In non-blocking
            // mode a write may take only part of the buffer, which is why sendTo keeps calling
            // this until the buffer is drained.
            if (channel != null && channel.isConnected())
            {
                channel.write(buffer);
                result = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A failed write tears the connection down, and the caller sees false.
            this.close();
        }
        
        return result;
    }
	/**
	 * Synchronized so teardown cannot overlap a connect or a sendTo write on another thread. Each
	 * branch clears its flag first, so a second call does nothing.
	 */
	public synchronized void close()
	{
		try
		{
		    // connected is set only in run once the connection completes, so channel and selector are
		    // non-null here.
		    if (connected)
		    {
			    connected = false;
			    if (channel.isOpen()) 
		        {
		        	channel.close();
		        } 
		        if (selector.isOpen()) 
		        {
		        	selector.close();
		        } 
		        transactionManager.close();
		        sendThread.stopRunning();
		        disconnected();
		    }
		    // While still connecting, run may not yet have opened the channel or selector, hence
		    // the null checks. The send thread is never started on this path.
		    if (connecting)
		    {
		        connecting = false;
		        if (channel != null && channel.isOpen())
		        	channel.close();
		        if (selector != null && selector.isOpen())
		        	selector.close();
		        if (transactionManager != null)
		        	transactionManager.close();
	            if (callback != null)
	            {
	                callback.connectFailed();
	            }
		    }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	void disconnected()
	{
		if (callback != null)
		{
			callback.disconnected();
		}
	}
	public CinTransactionManager getManager()
	{
		return transactionManager;
	}
	public boolean isAuthorized()
	{
		return authorized;
	}
	public boolean isConnected()
	{
		return connected;
	}
    public boolean isConnecting()
    {
        return connecting;
    }
	void onconnected()
	{
		if (callback != null)
		{
			callback.onconnected();
		}
	}
    public synchronized void connect(String host, int port, int millisecond)
    {
    	CinTracer traceLog = CinClient.getTracer();
        if (traceLog instanceof CinDebugTracer)
        {
            traceLog.info("####connect host:" + host + " port:" + port + " timeout:" + millisecond);
        }
        // && binds tighter than ||, so a new attempt is made only when there is no channel or the
        // channel is neither connected nor mid-connect.
        if (channel == null || !channel.isConnected() && !channel.isConnectionPending())
        {
            address = new InetSocketAddress(host, port);
            connecting = true;
            try
            {
                this.openConnection(this.address, millisecond);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
	/**
	 * Every callback use checks for null, so after this no connection events are reported.
	 */
	public void removeCallback()
	{
		callback = null;
	}

    /**
     * Re-registering switches the key's interest from connect to read. Setting the timeout to 0
     * lets the loop wait for data indefinitely. connected is set before onconnected fires so
     * callbacks see isConnected true.
     */
    private void finishConnected() throws IOException
    {
		channel.register(selector, SelectionKey.OP_READ);
		timeout = 0;
        connecting = false;
        connected = true;
        sendThread.start();
        onconnected();
    }

    public void run()
    {
    	try
    	{
    		selector = Selector.open();
	    	channel = SocketChannel.open();
	    	channel.configureBlocking(false);
	        channel.socket().setKeepAlive(false);
	        channel.socket().setTcpNoDelay(true);
	    	channel.register(selector, SelectionKey.OP_CONNECT);
	        // A non-blocking connect may finish at once. Otherwise it is finished later, when the
	        // OP_CONNECT key fires.
	        if (channel.connect(address))
	            finishConnected();
	        
	        // One 8192-byte buffer is reused for every read and cleared after each parse, so each
	        // read fills it from index 0 and numRead bytes are passed from the array's start.
	        ByteBuffer buff = ByteBuffer.allocate(8192);
	        
	        selectLoop:
	        while (selector.select(timeout) > 0)
	        {
				// get keys
				Set keys = selector.selectedKeys();
				Iterator i = keys.iterator();
				
				// process each key
				while (i.hasNext()) 
				{
					SelectionKey key = (SelectionKey) i.next();
					// Removing the key from the selected set keeps it from being handled again on
					// the next select.
					i.remove();
					
					if (key.isConnectable())
					{
						if (channel.isConnectionPending()) 
						{ 
					        // "finish" the connection
					        channel.finishConnect(); 
					        finishConnected();
						}
					}
					else if (key.isReadable())
					{
						// get the socket channel for this key
						SocketChannel sc = (SocketChannel) key.channel();
						int numRead = sc.read(buff);
	
						// read returns -1 once the peer closes the stream and 0 when nothing was
						// read. Either result ends the select loop.
						if (numRead > 0)
						{
						    buff.flip();
						    
						    // Each parsed message is dispatched here on the socket thread, in
						    // arrival order. A null result dispatches nothing.
						    LinkedList<CinMessage> cinMessageArray = messageParser.parse(buff.array(), numRead);
						    if ( cinMessageArray != null)
						    {
						        for (CinMessage cinMessage : cinMessageArray)
						        {
						            receiveHandler.received(cinMessage);
						        }
						    }
						    buff.clear();
						}
						else
					    {
							// Force to break the loop to prevent infinite op_read event.
							break selectLoop;
					    }
					} 
				} 
	        } 
	        // Reached when select returns no keys within the timeout or a read ends the loop.
	        // close then reports connectFailed or disconnected according to the flags.
	        this.close();
    	}
    	catch (Throwable t)
    	{
    		// Any Throwable, including failures while opening or connecting, still ends in close.
    		t.printStackTrace();
    		this.close();
    	}
    }
    
    private ICinSocketReceiveHandler receiveHandler;
    /**
     * Hands the transaction to the send thread instead of writing on the caller's thread.
     */
    public void send(CinTransaction transaction)
    {
    	sendThread.send(transaction);
    }
    /**
     * Synchronized so the bytes of two messages are never interleaved on the channel. A write
     * failure returns false before onSendBack is called. On success, the buffer's final position
     * is reported as the size sent.
     */
    public synchronized boolean sendTo(CinMessage cinMessage)
    {
        boolean ret = false;
        ByteBuffer buffer = cinMessage.toByteBuffer();
        int sendsize = 0;
        while (buffer.hasRemaining())
        {
            if (!writeBuffer(buffer))
            	return ret;
        }
        sendsize += buffer.position();
        if (callback != null)
        {
            callback.onSendBack(sendsize);
        }
        ret =  true;
        return ret;
    }
    /**
     * Only set here; nothing in this class clears it, not even close.
     */
    public void setAuthorized()
    {
        this.authorized = true;
    }
}
