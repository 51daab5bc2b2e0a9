/*
 * Shows the IM message notification, one entry under a fixed ID that each new message replaces.
 * The entry shows the latest text and the unread count, and a tap on it opens the host's
 * NotificationReceiveActivity. On Android 8 and later, the entry needs a channel; initialize
 * creates it again before each notification.
 */
package com.icbc.im.utils.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.icbc.activity.common.NotificationReceiveActivity;
import com.icbc.directbank.R;
import com.icbc.im.application.AppContext;
import com.icbc.im.datastruct.message.BaseMessage;
import com.icbc.im.plugin.ICBCIMFloatWindowService;

/** The IM new-message notification: one entry showing the latest message and the unread count. */
public class ActivityUtils {
	/**
	 * One fixed ID means each notify replaces the earlier entry, and cancelNotification removes
	 * it.
	 */
	private static final int NOTIFY_ID = 0x100001;
	private static final String CHANNEL = "im_message";

	private static NotificationManager manager() {
		return (NotificationManager) AppContext.getInstance().getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static void initialize() {
		// Channels exist only from API 26; creating a channel again with an existing ID does not
		// add a second channel.
		if (Build.VERSION.SDK_INT >= 26) {
			manager().createNotificationChannel(new NotificationChannel(CHANNEL,
					AppContext.getInstance().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	/** Tapping opens the sender's chat through the host's notification screen. */
	public static void showNotification(int unread, String text, BaseMessage msg) {
		// Creating the channel again here means a notification works even if initialize was never
		// called.
		initialize();
		Context c = AppContext.getInstance().getContext();
		Intent intent = new Intent(c, NotificationReceiveActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("chat_session_id", msg.getTimestamp());
		// Request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent and replace its extras
		// with the latest message's. FLAG_IMMUTABLE is required on Android 12 and later.
		PendingIntent pi = PendingIntent.getActivity(c, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder b = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(c, CHANNEL)
				: new Notification.Builder(c);
		b.setSmallIcon(R.drawable.small_icon).setContentTitle(c.getString(R.string.app_name))
				.setContentText(text).setNumber(unread).setAutoCancel(true).setContentIntent(pi);
		// setAutoCancel removes the entry when the user taps it.
		manager().notify(NOTIFY_ID, b.build());
	}

	public static void cancelNotification() {
		manager().cancel(NOTIFY_ID);
	}

	/** The unread badge on the floating icon is redrawn from the current counts. */
	public static void cancelBadge() {
		ICBCIMFloatWindowService.updateSmallWindowTips();
	}
}
