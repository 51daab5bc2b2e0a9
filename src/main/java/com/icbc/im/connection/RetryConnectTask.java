/*
 * Retries after a failed connect on its own thread. It sleeps 6 seconds, clears the owner's
 * connecting flag so that connect won't return early, then calls scheduleConnect, which posts only
 * when isBlocked returns true.
 */
package com.icbc.im.connection;

import com.icbc.im.utils.DebugLog;

class RetryConnectTask implements Runnable {
    final ConnectCallback owner;

    RetryConnectTask(ConnectCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // An interrupted sleep is logged, and the retry goes ahead at once.
            Thread.sleep(6000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        owner.owner.connecting = false;
        DebugLog.d((Object) "===CinClientManager retry===");
        owner.owner.scheduleConnect();
    }
}
