/*
 * Routes each incoming message by kind on the socket's read thread. A response is paired with its
 * pending transaction, looked up by the response key, and queued to the handler thread pool. A
 * request gets a new transaction and goes to a handler chosen by its method code. Most request
 * branches then answer with response code -128 even when the handler throws, since handler
 * exceptions are swallowed.
 */
package com.dalnetix.cinclient.socket;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinDebugTracer;
import com.dalnetix.cinclient.CinTracer;
import com.dalnetix.cinclient.handler.CinClientFileHandler;
import com.dalnetix.cinclient.handler.CinClientGroupHandler;
import com.dalnetix.cinclient.handler.CinClientImageHandler;
import com.dalnetix.cinclient.handler.CinClientMessageHandler;
import com.dalnetix.cinclient.handler.CinClientVoiceHandler;
import com.dalnetix.cinclient.handler.CinDPNotify;
import com.dalnetix.cinclient.handler.CinNotify;
import com.dalnetix.cinclient.handler.CinReadReplyHandler;
import com.dalnetix.cinclient.handler.CinReplyHandler;
import com.dalnetix.cinclient.handler.CinTypingHandler;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageType;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

public class CinSocketReceiveHandler implements ICinSocketReceiveHandler
{
	private CinSocket socket;
	public CinSocketReceiveHandler(CinSocket socket)
	{
		this.socket = socket;
	}
	private void handleResponse(CinResponse response)
	{
	    try
    	{
            // Any exception during lookup or enqueue is swallowed here instead of propagating into
            // the socket's read loop.
            if (socket.getManager() != null)
            {
                CinTransaction transaction = socket.getManager().get(response.getKey());
                CinSocketHandlerThreadPool.enqueue(response, transaction);
            }
    	}
    	catch (Exception ex)
    	{
    		
    	}
	}
	private void handleRequest(CinRequest request)
	{
		// Print Receive Information
        CinTracer traceLog = CinClient.getTracer();
        if (traceLog instanceof CinDebugTracer)
        {
            traceLog.info("Receive Request", request);
        }
        
		// The transaction is created before the switch so every branch can send its response
		// through it.
		CinTransaction transaction = socket.getManager().create(request, null);
		// Handle request
		switch (request.getMethod())
		{
		    case 7: // Logon
		        // When the first byte of header 13 is not 5, the case breaks without sending any
		        // response. Otherwise the socket is closed and the optional header 10 (0 when
		        // absent) is passed as a 64-bit value to needToRegister, again with no response.
		        if ((request.getHeader((byte) 13).getValue())[0] != 5)
		        	break;
		        socket.close();
			    long logonReason = 0;
				if (request.containsHeader((byte) 10))
				    logonReason = request.getHeader((byte) 10).getInt64();
				if (traceLog instanceof CinDebugTracer)
       		    {
				    traceLog.info("####Receive Request CinRequestMethod.Logon 0x05  type:" + logonReason);
       		    }
				CinClient.needToRegister(logonReason);
			    break;
		    case 10:
		        try
	              {
	                  CinNotify.receive(request);
	              }
	              catch (Exception e)
	              {
	              }
		        // The response goes out after the handler even if the handler threw, so the sender
		        // still gets an answer.
		        transaction.sendResponse((byte) -128);
                break;
		    case 51:
		        try
    			{
    				CinDPNotify.receive(request);
    			}
    			catch (Exception e)
    			{
    			}
		        transaction.sendResponse((byte) -128);
		        break;
			case 2:
				try
				{
					CinClientMessageHandler.process(request, transaction);
				}
				catch (Exception e)
				{
				}
				transaction.sendResponse((byte) -128);
				break;
			// Shares the message handler with method 2.
			case 17:
				try
				{
					CinClientMessageHandler.process(request, transaction);
				}
				catch (Exception e)
				{
				}
				transaction.sendResponse((byte) -128);
				break;
			case 22:
				try
				{
					CinClientFileHandler.process(request, transaction);
				}
				catch (Exception e)
				{
				}
				transaction.sendResponse((byte) -128);
				break;
			case 18:
				try
				{
				    CinClientVoiceHandler.process(request, transaction);
				}
				catch (Exception e)
				{
				}
				transaction.sendResponse((byte) -128);
				break;
			case 14:
				try
				{
				    CinClientImageHandler.process(request, transaction);
				}
				catch (Exception e)
				{
				}
				transaction.sendResponse((byte) -128);
				break;
			case 3:
				try
				{
					CinReplyHandler.process(request, transaction);
				}
				catch (Exception e)
				{	
				}
				transaction.sendResponse((byte) -128);
				break;
			case 4:
				try
				{
					CinReadReplyHandler.process(request, transaction);
				}
				catch (Exception e)
				{			
				}
				transaction.sendResponse((byte) -128);
				break;
			case 12:
				try
				{
					CinTypingHandler.process(request, transaction);
				}
				catch (Exception e)
				{
				}
				// Unlike the other branches, this one sends no response.
				break;
			case 16:
				try
				{
					CinClientGroupHandler.process(request, transaction);
				}
				catch (Exception e)
				{			
				}
				transaction.sendResponse((byte) -128);
				break;
			default:
				// Unrecognised methods are still answered with -128.
				transaction.sendResponse((byte) -128);
				break;
		}
	}
	@Override
	public void received(CinMessage cinMessage)
	{
	    // Anything not typed as a request is treated as a response.
	    if (cinMessage.isMessageType(CinMessageType.CinRequest))
        {
	        handleRequest(cinMessage.toRequest());
        }
        else
        {
            handleResponse(cinMessage.toResponse());
        }
	}
}
