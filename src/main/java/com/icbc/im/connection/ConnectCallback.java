/*
 * Receives socket events for one connect attempt made by CinClientManager.connect. A successful
 * connect sends logon. A failed connect is retried through RetryConnectTask until three failures
 * in a row. A drop is reconnected unless the owner is logging out. It changes the owner's flags,
 * retry counters and monitor directly.
 */
package com.icbc.im.connection;

import com.dalnetix.cinclient.socket.ICinSocketCallback;
import com.dalnetix.cinclient.util.LogonFailedType;
import com.icbc.im.application.AppContext;
import com.icbc.im.utils.DebugLog;

class ConnectCallback implements ICinSocketCallback {
    final CinClientManager owner;

    ConnectCallback(CinClientManager owner) {
        this.owner = owner;
    }

    /**
     * The 0 - (start - now) expression is just now minus logonStartTime. A drop within a minute of
     * that time raises disconnectRetryCount; a later drop resets it to 0. Starting from 0, three
     * quick drops give counts 1 and 2, which reconnect, then 3, which hands off to the monitor
     * with a 300000 ms (5 min) period. loginListener hears ResponseNotOk for each drop.
     */
    @Override
    public void disconnected() {
        DebugLog.w(CinClientManager.TAG, CinClientManager.TAG + " Received onDisconnected." + this.owner.disconnectRetryCount);
        if (this.owner.loggingOut) {
            DebugLog.w(CinClientManager.TAG, CinClientManager.TAG + " But the manager wanna logout.");
            this.owner.loggedOn = false;
            this.owner.connecting = false;
        } else {
            // Clears loggedOn and connecting and closes the client before any reconnect starts.
            this.owner.disconnect();
            AppContext.connectionStatus.setState((byte)0);
            if(0 - (this.owner.logonStartTime - System.currentTimeMillis()) < 1 * 60 * 1000) {
                ++this.owner.disconnectRetryCount;
            } else {
                this.owner.disconnectRetryCount = 0;
            }

            if(this.owner.disconnectRetryCount < 3) {
                ReconnectTask2 reconnectTask = new ReconnectTask2(this);
                Thread connectThread = new Thread(reconnectTask, "Connect Thread(" + "in Disconnected)");
                connectThread.start();
            } else {
                AppContext.connectionStatus.setState((byte)0);
                this.owner.networkMonitor.start(300000L);
            }

            if(this.owner.loginListener != null) {
                this.owner.loginListener.onProgress(LogonFailedType.ResponseNotOk.value());
            }
        }
    }

    /**
     * Resets the failure count, then sends logon on the same client if it still exists.
     */
    @Override
    public void onconnected() {
        owner.connectRetryCount = 0;
        DebugLog.w(CinClientManager.TAG, CinClientManager.TAG + " start Connect onConnected ");
        if(owner.client != null) {
            DebugLog.w(CinClientManager.TAG, CinClientManager.TAG + " start Connect logon ");
            owner.client.logon();
        }

    }

    @Override
    public void onSendBack(int i) {

    }

    @Override
    public void onRecvBack(int i) {

    }

    /**
     * The first and second failures in a row retry after RetryConnectTask's pause. The third
     * resets the counter, reports code 1, and leaves recovery to the monitor with a 5-minute
     * period.
     */
    @Override
    public void connectFailed() {
        owner.connectRetryCount++;
        owner.loggedOn = false;
        owner.connecting = false;
        DebugLog.w(CinClientManager.TAG, CinClientManager.TAG
                + " start Connect connectFailed. retry Count: "
                + owner.connectRetryCount);

        if (owner.connectRetryCount < 3) {
            RetryConnectTask task = new RetryConnectTask(this);
            Thread t = new Thread(task, "Connect Thread");
            t.start();
        } else {
            owner.connectRetryCount = 0;

            if (owner.loginListener != null) {
                owner.loginListener.onProgress(1);
            }
            AppContext.connectionStatus.setState((byte) 0);
            owner.networkMonitor.start(5 * 60 * 1000L);
        }
    }
}
