/*
 * Cannot be bound; onCreate registers NotificationReceiver for the show-notification action and
 * asks XmppManager to connect, and onDestroy disconnects and unregisters in the reverse order.
 */
package com.icbc.push.androidpn;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

/**
 * 推送服务：保持与推送服务器的连接，收到的消息显示为通知
 */
public class NotificationService extends Service {

	private XmppManager xmppManager;
	private NotificationReceiver notificationReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.log(XmppManager.TAG, "推送服务启动");
		notificationReceiver = new NotificationReceiver();
		IntentFilter filter = new IntentFilter(PushSettings.getShowNotificationAction(this));
		// On API 33 and later the receiver is registered as not exported, so only this app can
		// reach it; below that, a sender must hold the SHOW_NOTIFICATION permission.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(notificationReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(notificationReceiver, filter, "com.icbc.directbank.permission.SHOW_NOTIFICATION", null);
		}
		xmppManager = new XmppManager(this);
		xmppManager.connect();
	}

	@Override
	public void onDestroy() {
		LogUtil.log(XmppManager.TAG, "推送服务停止");
		// disconnect only queues the teardown of the connection and returns; the receiver is
		// unregistered right after.
		xmppManager.disconnect();
		unregisterReceiver(notificationReceiver);
		super.onDestroy();
	}
}
