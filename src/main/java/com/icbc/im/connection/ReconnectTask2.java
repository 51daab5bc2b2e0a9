/*
 * Runnable that waits two seconds, resets the connecting state of the callback's owner and asks it
 * to connect again.
 */
package com.icbc.im.connection;

import com.icbc.im.utils.DebugLog;

class ReconnectTask2 implements Runnable {
   final ConnectCallback manager;

    ReconnectTask2(ConnectCallback callback) {
        manager = callback;
    }

    @Override
    public void run() {
        try {
            // If interrupted, the stack trace is printed and the reconnect goes ahead early.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        manager.owner.logonStartTime = System.currentTimeMillis();
        // The flag is cleared before scheduleConnect so the owner does not treat a connection
        // attempt as still running.
        manager.owner.connecting = false;
        DebugLog.log((Object) "===CinClientManager disconnectCount===");
        manager.owner.scheduleConnect();
    }

}
