/*
 * Network state listener that calls CinClientManager.startTask when the connection is gained and
 * also when it is lost.
 */
package com.icbc.im.connection;

import com.icbc.im.receiver.NetworkStateListener;

/**
 * 连接状态回调适配器
 */
class ConnectionEventAdapter implements NetworkStateListener {
   final CinClientManager client;

    ConnectionEventAdapter(CinClientManager manager) {
        client = manager;
    }

    @Override
    public void onConnected() {
        // Both network events lead to the same call, so startTask has to work out the actual state
        // itself.
        client.startTask();
    }

    @Override
    public void onDisconnected() {
        client.startTask();
    }
}
