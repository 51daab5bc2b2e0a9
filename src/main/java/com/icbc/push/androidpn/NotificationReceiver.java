/*
 * Takes the show-notification broadcast, builds a PendingIntent that opens the configured receive
 * activity with all of the broadcast's extras, posts a status-bar notification with its title and
 * message, and then increments the stored notification count. On API 26 and later it first makes
 * sure the channel exists.
 */
package com.icbc.push.androidpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Random;

/**
 * 在状态栏显示推送通知，点击后打开 receiveActivity 配置的页面
 */
class NotificationReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "push";
	/**
	 * A single Random shared by all broadcasts supplies both the request codes and the
	 * notification ids.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("notificationTitle");
		String message = intent.getStringExtra("notificationMessage");
		LogUtil.log(XmppManager.TAG, "显示推送通知：" + title);

		Intent receiveIntent = new Intent().setClassName(context, PushSettings.getReceiveActivity(context)).putExtras(intent);
		// NEW_TASK is needed because the activity is started from outside any existing task.
		receiveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A random request code gives each notification its own PendingIntent; with a fixed code,
		// FLAG_UPDATE_CURRENT would overwrite the extras of earlier notifications that are still
		// shown.
		PendingIntent contentIntent = PendingIntent.getActivity(context, random.nextInt(), receiveIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Creating a channel with an existing id does not add a second channel, so doing it on
			// every broadcast is harmless.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(IconResources.notificationIcon).setTicker(message).setContentTitle(title)
				.setContentText(message).setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_LIGHTS).setContentIntent(contentIntent);
		// A random id keeps earlier notifications on screen, since a repeated id would replace one
		// of them.
		manager.notify(random.nextInt(), builder.build());
		PushSettings.incrementNotificationCount(context);
	}
}
