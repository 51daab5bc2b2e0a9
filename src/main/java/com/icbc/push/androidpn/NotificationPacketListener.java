/*
 * For each incoming notification packet, copies its five fields into the extras of a broadcast
 * whose action comes from PushSettings; NotificationService registers NotificationReceiver for
 * that action, and it shows the notification.
 */
package com.icbc.push.androidpn;

import android.content.Context;
import android.content.Intent;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 收到推送消息后广播显示通知
 */
class NotificationPacketListener implements PacketListener {

	final XmppManager service;

	NotificationPacketListener(XmppManager service) {
		this.service = service;
	}

	public void processPacket(Packet packet) {
		NotificationIQ notification = (NotificationIQ) packet;
		LogUtil.log(XmppManager.TAG, "收到推送消息：" + notification.toXML());
		Context context = service.context;
		Intent intent = new Intent(PushSettings.getShowNotificationAction(context));
		// Limiting the broadcast to this app's package keeps it away from receivers in other apps.
		intent.setPackage(context.getPackageName());
		intent.putExtra("notificationId", notification.getId());
		intent.putExtra("notificationApiKey", notification.getApiKey());
		intent.putExtra("notificationTitle", notification.getTitle());
		intent.putExtra("notificationMessage", notification.getMessage());
		intent.putExtra("notificationUri", notification.getUri());
		context.sendBroadcast(intent);
		// Each received push also stamps the last-active time in the push settings.
		PushSettings.setLastActiveTimeStamp(context);
	}
}
