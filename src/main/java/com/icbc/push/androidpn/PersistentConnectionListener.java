/*
 * Smack connection callbacks in which only a close on error starts XmppManager's reconnection
 * thread; a normal close and a failed reconnect are only logged, and the other two callbacks do
 * nothing.
 */
package com.icbc.push.androidpn;

import org.jivesoftware.smack.ConnectionListener;

/**
 * 连接异常断开时启动重连线程
 */
class PersistentConnectionListener implements ConnectionListener {

	final XmppManager service;

	PersistentConnectionListener(XmppManager service) {
		this.service = service;
	}

	public void connectionClosed() {
		LogUtil.log(XmppManager.TAG, "连接已关闭");
	}

	public void connectionClosedOnError(Exception e) {
		LogUtil.log(XmppManager.TAG, "连接异常断开：" + e);
		service.startReconnectionThread();
	}

	public void reconnectingIn(int seconds) {
	}

	public void reconnectionFailed(Exception e) {
		LogUtil.log(XmppManager.TAG, "重连失败：" + e);
	}

	public void reconnectionSuccessful() {
	}
}
