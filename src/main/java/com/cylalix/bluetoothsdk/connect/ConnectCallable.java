/*
 * Opens an RFCOMM socket to one Bluetooth device, trying up to four creation methods when run as a
 * Callable. While the static conn_type is 0, call tries ways 1 to 4 in order and records in
 * conn_type the first way that returns a connected socket, or way 4 if it gets that far; later
 * calls use only the recorded way. Ways 1 and 2 reach channel-based factory methods through
 * reflection, while ways 3 and 4 use the public service-record factories with a fixed UUID. Each
 * way cancels discovery before connecting and returns null after closing the socket when connect
 * fails.
 */
package com.cylalix.bluetoothsdk.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.Callable;

public class ConnectCallable implements Callable<BluetoothSocket> {
    private final static String TAG = "ConnectCallable";
    /**
     * Service UUID passed to the factories in ways 3 and 4.
     */
    private final static UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothDevice device = null;
    private BluetoothSocket socket = null;
    /**
     * Static, so the chosen way is shared by every instance: 0 means not yet chosen, 1 to 4 name
     * the way to reuse.
     */
    private static int conn_type = 0;
    private BluetoothAdapter mBluetoothAdapter;

    public ConnectCallable(BluetoothDevice device) {
        super();
        this.device = device;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public BluetoothSocket call() throws IOException, IllegalAccessException, InterruptedException, NoSuchMethodException, InvocationTargetException {
        BluetoothSocket socket = null;
        // Example: if way 1 returns null and way 2 connects, conn_type becomes 2 and later calls
        // go straight to conn_Way2, for any device.
        if (conn_type == 0) {
            socket = conn_Way1();
            if (socket != null) {
                Log.d(TAG, "way 1");
                conn_type = 1;
                return socket;
            }

            socket = conn_Way2();
            if (socket != null) {
                Log.d(TAG, "way 2");
                conn_type = 2;
                return socket;
            }

            socket = conn_Way3();
            if (socket != null) {
                Log.d(TAG, "way 3");
                conn_type = 3;
                return socket;
            }

            // Way 4 is the last resort, so it is recorded whether or not it returns a socket.
            socket = conn_Way4();
            Log.d(TAG, "way 4");
            conn_type = 4;
            return socket;
        } else if (conn_type == 1) {
            Log.d(TAG, "way 1 type 1");
            socket = conn_Way1();
            return socket;
        } else if (conn_type == 2) {
            Log.d(TAG, "way 2 type 2");
            socket = conn_Way2();
            return socket;
        } else if (conn_type == 3) {
            Log.d(TAG, "way 3 type 3");
            socket = conn_Way3();
            return socket;
        } else if (conn_type == 4) {
            Log.d(TAG, "way 4 type 4");
            socket = conn_Way4();
            return socket;
        }
        // Reached only if conn_type holds a value outside 0 to 4, and then returns null.
        return socket;
    }

    /**
     * Calls createInsecureRfcommSocket on channel 6 through reflection; reflection failures
     * propagate as the declared exceptions, while any connect failure closes the socket, pauses 5
     * s and returns null.
     */
    public BluetoothSocket conn_Way1()
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        BluetoothSocket socket = null;
        // Discovery is cancelled before creating and again before connecting, since an ongoing
        // scan slows the connection attempt.
        mBluetoothAdapter.cancelDiscovery();
        Method m = device.getClass().getMethod("createInsecureRfcommSocket", int.class);
        socket = (BluetoothSocket) m.invoke(device, 6);
        Log.e(TAG, "new method for creating socket");
        if (socket == null) {
            Log.e(TAG, "Bluetooth Socket is null!");
            socket = null;
        } else {
            try {
                mBluetoothAdapter.cancelDiscovery();
                socket.connect();
            } catch (Exception e) {
                Log.e(TAG, "connect to " + device + " failed using Insure bonding port.");
                e.printStackTrace();
                // unable to connect; close the socket and get out
                try {
                    socket.close();
                    // The 5 s pause delays the next way that call tries; an exception from close
                    // skips the pause.
                    Thread.sleep(5000);
                } catch (Exception e2) {
                    Log.d(TAG, "unable close socket during connect failed, " + e2);
                }
                socket = null;
            }
        }
        return socket;
    }

    /**
     * Like way 1 but through createRfcommSocket; only an IOException from connect is caught, and
     * an interrupt during the pause propagates to the caller.
     */
    public BluetoothSocket conn_Way2()
            throws IllegalAccessException, InterruptedException, NoSuchMethodException, InvocationTargetException {
        BluetoothSocket socket = null;
        mBluetoothAdapter.cancelDiscovery();
        Method m = device.getClass().getMethod("createRfcommSocket", int.class);
        socket = (BluetoothSocket) m.invoke(device, 6);
        Log.e(TAG, "new method for creating socket");
        if (socket == null) {
            Log.e(TAG, "Bluetooth Socket is null!");
            socket = null;
        } else {
            try {
                mBluetoothAdapter.cancelDiscovery();
                socket.connect();
            } catch (IOException e1) {
                Log.d(TAG, "connect to " + device + " failed using secure bonding port");
                e1.printStackTrace();
                try {
                    socket.close();
                    Thread.sleep(5000);
                } catch (IOException e2) {
                    Log.d(TAG, "unable close socket during connect failed, " + e2);
                }
                socket = null;
            }

        }
        return socket;
    }

    /**
     * Uses the public insecure service-record factory with uuid; unlike ways 1 and 2 there is no
     * pause after a failed connect, and an IOException from creating the socket propagates.
     */
    public BluetoothSocket conn_Way3() throws IOException {
        BluetoothSocket socket = null;
        mBluetoothAdapter.cancelDiscovery();
        socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
        Log.e(TAG, "new method for creating socket");
        if (socket == null) {
            Log.e(TAG, "Bluetooth Socket is null!");
            socket = null;
        } else {
            try {
                mBluetoothAdapter.cancelDiscovery();
                socket.connect();
            } catch (IOException e1) {
                Log.d(TAG, "connect to " + device + "failedusing insecure bonding UUID");
                e1.printStackTrace();
                try {
                    socket.close();
                } catch (IOException e2) {
                    Log.d(TAG, "unable close socket during connect failed, " + e2);
                }
                socket = null;
            }
        }
        return socket;
    }

    /**
     * Secure counterpart of way 3 through createRfcommSocketToServiceRecord; returns null when
     * connect fails.
     */
    public BluetoothSocket conn_Way4() throws IOException {
        BluetoothSocket socket = null;
        mBluetoothAdapter.cancelDiscovery();
        socket = device.createRfcommSocketToServiceRecord(uuid);
        Log.e(TAG, "new method for creating socket");
        if (socket == null) {
            Log.e(TAG, "Bluetooth Socket is null!");
            socket = null;
        } else {
            try {
                mBluetoothAdapter.cancelDiscovery();
                socket.connect();
            } catch (IOException e1) {
                Log.d(TAG, "connect to " + device + "failedusing secure bonding UUID");
                e1.printStackTrace();
                try {
                    socket.close();
                } catch (IOException e2) {
                    Log.d(TAG, "unable close socket during connect failed, " + e2);
                }
                socket = null;
            }
        }
        return socket;
    }
}
