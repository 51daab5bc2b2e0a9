/*
 * Passes an InterruptedException from ReconnectThread to the manager's connection listener through
 * reconnectionFailed; ReconnectThread posts it to the manager's handler.
 */
package com.icbc.push.androidpn;

/**
 * 重连线程被中断时，通知连接监听器重连失败
 *
 */
class ReconnectErrorHandler implements Runnable {

    final ReconnectThread reconnectThread;
    final InterruptedException exception;

    ReconnectErrorHandler(ReconnectThread reconnectThread, InterruptedException e) {
        this.reconnectThread = reconnectThread;
        this.exception = e;
    }

    public void run() {
        reconnectThread.connection.getConnectionListener().reconnectionFailed(exception);
    }
}
