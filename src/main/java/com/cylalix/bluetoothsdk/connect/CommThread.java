/*
 * Runs a Bluetooth socket link as a pipeline of background threads. The constructor opens the
 * socket streams and starts two workers: a reader that pushes each raw read into receiveCache, and
 * a framer that drains that cache through receive, assembles frames with a ten-byte header in
 * getResponse, and queues each payload on ccidCache. transCommand clears ccidCache, writes a
 * command, then polls Protocols.getNextCCID until it returns a positive length or the shared
 * timeout expires. Both worker loops stop once receive_state is false, which disconnect sets
 * before closing the socket. The caches and timeout are static, so every instance shares them.
 */
package com.cylalix.bluetoothsdk.connect;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.bluetoothsdk.util.Protocols;
import com.cylalix.usbsdk.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

public class CommThread extends Thread {
    private static final String TAG = "CommThread";

    /**
     * Milliseconds that getResult waits for a result; shared by all instances and swapped for one
     * call by the four-argument transCommand.
     */
    public static long timeout = 3000;
    public static Handler handler = null;
    /**
     * Drained by SendThread, which appends a CRC to a queued entry before writing it.
     */
    static LinkedList<byte[]> sendCache = new LinkedList<byte[]>();
    /**
     * Holds each raw chunk read by ReceiveThread, in arrival order; receive and the reader both
     * lock on this queue so chunks are moved out whole.
     */
    static LinkedBlockingQueue<byte[]> receiveCache = new LinkedBlockingQueue<byte[]>();

    /**
     * Holds each frame payload produced by CCIDThread; transCommand clears it before sending so
     * payloads from earlier traffic are dropped.
     */
    public static LinkedBlockingQueue<byte[]> ccidCache = new LinkedBlockingQueue<byte[]>();
    private BluetoothSocket socket;
    private OutputStream out;
    private InputStream in;
    boolean state = true;
    /**
     * Volatile because the worker loops read it while disconnect or a failing worker clears it
     * from another thread.
     */
    volatile boolean receive_state = false;
    /**
     * Start of the current wait window; getResponse resets it on each wait frame, which pushes
     * back the getResult deadline.
     */
    private long waitS;

    public CommThread(BluetoothSocket socket) {
        this.socket = socket;
        // The flag is set before the workers start, otherwise their loops would exit at once; if
        // getting a stream throws, no worker starts.
        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();
            receive_state = true;
            new CCIDThread().start();
            new ReceiveThread().start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies original[start, end) into a new array of length end - start and zero-fills past the
     * source end; e.g. a 4-byte source with start 2 and end 6 copies 2 bytes and leaves 2 zeros.
     */
    static byte[] arraysCopyOfRange(byte[] original, int start, int end) {
        if (start > end) {
            throw new IllegalArgumentException();
        }
        int originalLength = original.length;
        if (start < 0 || start > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int resultLength = end - start;
        int copyLength = Math.min(resultLength, originalLength - start);
        byte[] result = new byte[resultLength];
        System.arraycopy(original, start, result, 0, copyLength);
        return result;
    }

    /**
     * Reads chunks via receive into r until one frame is complete and returns its payload length
     * with the ten-byte header stripped, 10 for a lone stop frame, -1 if r would overflow, or -3
     * after 3000 ms without a full frame.
     */
    final int getResponse(byte[] r) {
        byte[] buf = new byte[1024];
        long sTime = SystemClock.elapsedRealtime();
        int length = 0;
        int res = 0;

        do {
            if ((SystemClock.elapsedRealtime() - sTime) > 3000) {
                res = -3;
                break;
            }
            res = receive(buf);
            if (res > r.length - length) {
                Log.e("CommThread", "Response exceeds buffer size!");
                res = -1;
                break;
            }
            // The clock restarts when the first bytes arrive, so the 3000 ms limit counts from the
            // frame start rather than from the call.
            if (length == 0 && res > 0) {
                sTime = SystemClock.elapsedRealtime();
            }
            System.arraycopy(buf, 0, r, length, res);
            length += res;

            // wait ccid
            while (length >= 10 && r[0] == (byte) 0x80 && r[7] == (byte) 0x80) {
                Log.d("CommThread", "处理等待帧!");
                length -= 10;
                System.arraycopy(r, 10, r, 0, length);
                waitS = SystemClock.elapsedRealtime();
            }

            // Fewer than ten bytes cannot hold a header yet, so the loop reads again.
            if (length < 10) {
                continue;
            }

            // wait ccid
            if (length == 10 && r[0] == (byte) 0x80 && r[7] == (byte) 0x80) {
                res = 10;
                Log.d("CommThread", "comeWaitData:" + Utils.bytesToHexString(r, length));
                Log.d("CommThread", "处理等待帧!");
                break;
            }

            // stop ccid
            if (length == 10 && r[0] == (byte) (0x81)) {
                Log.d("CommThread", "comeStopData:" + Utils.bytesToHexString(r, length));
                res = 10;
                Log.d("CommThread", "处理停止帧!");
                break;
            }

            // Payload length declared by the header; dataRemain counts missing payload bytes, e.g.
            // a declared 20 with 16 bytes buffered gives 20 - 6 = 14.
            int responseDL = Utils.getRealDataLength(r);
            int dataRemain = responseDL - (length - 10);
            Log.d("CommThread", "responseDL:" + responseDL + "   dataRemain:" + dataRemain + "  index:" + length);

            if (dataRemain > 0) {
                while (true) {
                    if ((SystemClock.elapsedRealtime() - sTime) > 3000) {
                        res = -3;
                        break;
                    }
                    res = receive(buf);
                    if (res > r.length - length) {
                        Log.e("CommThread", "Response exceeds buffer size!");
                        res = -1;
                        break;
                    }
                    System.arraycopy(buf, 0, r, length, res);
                    length += res;
                    // Once the declared payload is present, length is trimmed to header plus
                    // payload so surplus bytes from the last chunk are not returned.
                    if (responseDL <= (length - 10)) {
                        length = responseDL + 10;
                        if (res <= r.length - length) {
                            System.arraycopy(buf, 0, r, length, res);
                        }
                        break;
                    }
                }
            }
            // res is negative here only when the inner loop hit the timeout or the overflow check.
            if (res < 0) {
                break;
            }

            // A negative count means more bytes are buffered than the header declares, and the
            // frame is rejected with -1.
            if (dataRemain < 0) {
                Log.e("CommThread", "Calculate dataRemain error!");
                res = -1;
                break;
            }
            Log.d("CommThread", "comeData:" + Utils.bytesToHexString(r, length));

            // Moves the payload to the front of r; e.g. 30 buffered bytes return 20.
            res = (length - 10);
            System.arraycopy(r, 10, r, 0, res);
            Log.d("CommThread", "RecvData3: " + Utils.bytesToHexString(r, res) + " Len: " + res);
            return res;
        } while (true);

        return res;
    }

    /**
     * Polls Protocols.getNextCCID without sleeping until it gives a positive length or timeout ms
     * pass since waitS, then returns -3; getResponse may move waitS forward meanwhile.
     */
    private int getResult(byte[] buffer) {
        waitS = SystemClock.elapsedRealtime();
        int length;
        while (true) {
            while (SystemClock.elapsedRealtime() - waitS <= timeout) {
                length = Protocols.getNextCCID(buffer);
                if (length > 0) {
                    return length;
                }
            }

            return -3;
        }
    }

    public void disconnect() {
        // Clearing the flag first lets the worker loops end; closing the socket also makes a
        // blocked read throw, which ends ReceiveThread through its catch.
        receive_state = false;
        if (socket != null) {
            try {
                socket.close();
                Log.d(TAG, "bluetooth socket closed!");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
    }
    // Invoke this method to receive the latest data.
    public int receive(byte[] buf) {
        // Moves whole chunks from receiveCache into buf in order until the next would not fit and
        // returns the bytes copied, 0 if nothing is queued; a chunk larger than buf stays queued.
        synchronized (receiveCache) {
            byte[] tempBuf = null;
            int len = 0;
            while (receiveCache.size() > 0) {
                tempBuf = receiveCache.peek();
                if (tempBuf == null) {
                    break;
                }
                if ((buf.length - len) < tempBuf.length) {
                    break;
                } else {
                    receiveCache.poll();
                    System.arraycopy(tempBuf, 0, buf, len, tempBuf.length);
                    len += tempBuf.length;
                }
            }
            return len;
        }
    }

    /**
     * Returns 0 after writing and flushing datalen bytes from offset, or -1 if the stream throws.
     */
    public int send(byte[] ccidData, int offset, int datalen) {

        try {
            out.write(ccidData, offset, datalen);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Blocks on the socket stream; end of stream or an empty read is reported as 0, so
     * ReceiveThread then queues an empty chunk.
     */
    public int receiveBytes(byte[] buf) throws IOException {
        int len = 0;
        len = in.read(buf);
        if (len > 0) {
            Log.d(TAG, "receive:" + Utils.bytesToHexString(buf, len));
        } else {
            len = 0;
        }
        return len;
    }

    /**
     * Synchronized so one command is in flight per instance; returns -1 if the write fails,
     * otherwise getResult's length or -3 on timeout.
     */
    public synchronized int transCommand(byte[] input, int inputLen, byte[] response) {
        int length = -1;
        ccidCache.clear();
        Log.d(TAG, "sendData:" + Utils.bytesToHexString(input, inputLen));
        if (send(input, 0, inputLen) < 0) {
            return -1;
        }
        length = getResult(response);
        return length;
    }

    public synchronized int transCommand(byte[] input, int inputLen, byte[] response, long waitTime) {
        // Swaps the static timeout for this call and restores it in finally, so the override ends
        // even on an exception.
        long prevTimeout = timeout;
        timeout = waitTime;
        try {
            return transCommand(input, inputLen, response);
        } finally {
            timeout = prevTimeout;
        }
    }

    /**
     * Loops while state is true, takes the oldest queued packet, appends a CRC with Utils.addCRC
     * and writes it; clearing the cache after each send leaves one packet written per pass.
     */
    class SendThread extends Thread {
        @Override
        public void run() {
            byte[] tempBuf = null;
            while (state) {
                synchronized (sendCache) {
                    if (sendCache != null) {
                        while (sendCache.size() > 0) {
                            tempBuf = sendCache.poll();
                            if (tempBuf != null) {
                                int len = tempBuf.length;
                                tempBuf = Utils.addCRC(tempBuf, len);
                                send(tempBuf, 0, tempBuf.length);
                                sendCache.clear();
                            }
                        }
                    }
                }
                try {
                    sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Repeatedly assembles a frame with getResponse and queues a copy of any positive-length
     * result on ccidCache; an exception clears receive_state and ends the loop.
     */
    class CCIDThread extends Thread {
        @Override
        public void run() {
            while (receive_state) { // If receive_state is false, the receive
                // thread is stopped.
                try {
                    byte[] buf = new byte[1024];
                    int length = getResponse(buf);

                    if (length > 0) {
                        ccidCache.add(arraysCopyOfRange(buf, 0, length));
                    }
                    // Sleep to save CPU resource.
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    receive_state = false;
                }
            } // end of while
        }
    }

    /**
     * Blocks on receiveBytes and queues each read, trimmed to its size, under the lock receive
     * uses; an exception, such as after disconnect closes the socket, clears receive_state and
     * ends both workers.
     */
    class ReceiveThread extends Thread {
        @Override
        public void run() {
            while (receive_state) { // If receive_state is false, the receive
                // thread is stopped.
                try {
                    byte[] buf = new byte[512];
                    int size = receiveBytes(buf);
                    synchronized (receiveCache) {
                        receiveCache.add(arraysCopyOfRange(buf, 0, size));
                    }
                    // Sleep to save CPU resource.
                    try {
                        sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    receive_state = false;
                }
            } // end of while
        }
    }
}
