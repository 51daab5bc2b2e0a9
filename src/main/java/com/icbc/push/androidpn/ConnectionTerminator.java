/*
 * Disconnects the manager's XMPP connection after removing the notification packet listener, then
 * calls runTask.
 */
package com.icbc.push.androidpn;

/**
 * 终止与推送服务器的连接
 *
 */
class ConnectionTerminator implements Runnable {

    final XmppManager connection;
    final XmppManager service;

    ConnectionTerminator(XmppManager service) {
        this.service = service;
        this.connection = service;
    }

    public void run() {
    	boolean isOn = PushSettings.isPushSwitchOn(service.context);
		// The test amounts to "connected, or push switched off", so even an unconnected session is
		// torn down when push is off; runTask follows in every case.
		if (connection.isConnected() || (!connection.isConnected() && !isOn)) {		
			LogUtil.log(XmppManager.TAG, "terminatePersistentConnection()... run()");
			connection.getConnection().removePacketListener(connection.getNotificationPacketListener());
            connection.getConnection().disconnect();
		}
		connection.runTask();
    }
}
