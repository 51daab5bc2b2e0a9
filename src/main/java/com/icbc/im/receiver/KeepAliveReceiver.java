/*
 * Keeps the IM connection alive with a repeating wake-up alarm that broadcasts a package-local
 * action back to this receiver. start registers the receiver, builds the PendingIntent and
 * schedules the alarm. stop cancels the alarm and unregisters. refresh re-arms the alarm from now.
 * A non-null alarm marks the running state and guards each of these three synchronized methods, so
 * a second start or stop does nothing. On each alarm, a logged-on client sends a keep-alive and
 * any other client connects.
 */
package com.icbc.im.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.icbc.im.application.AppContext;
import com.icbc.im.connection.CinClientManager;

/**
 * Alarm of the IM connection: every interval it sends a keep-alive while logged on, otherwise it
 * connects again.
 */
public class KeepAliveReceiver extends BroadcastReceiver {
	private static final String ACTION = "com.icbc.im.KEEP_ALIVE";
	private long interval;
	private PendingIntent alarm;

	public synchronized boolean isRunning() {
		return alarm != null;
	}

	public synchronized void start(long intervalMs) {
		if (alarm != null) {
			return;
		}
		Context c = AppContext.getInstance().getContext();
		interval = intervalMs;
		// From API 33 an export flag can be given, and NOT_EXPORTED limits the receiver to
		// broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			c.registerReceiver(this, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
		} else {
			c.registerReceiver(this, new IntentFilter(ACTION));
		}
		alarm = PendingIntent.getBroadcast(c, 0, new Intent(ACTION).setPackage(c.getPackageName()),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		schedule();
	}

	public synchronized void stop() {
		if (alarm != null) {
			Context c = AppContext.getInstance().getContext();
			alarmManager().cancel(alarm);
			c.unregisterReceiver(this);
			alarm = null;
		}
	}

	/** Puts the next alarm a full interval from now. */
	public synchronized void refresh() {
		if (alarm != null) {
			schedule();
		}
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) AppContext.getInstance().getContext().getSystemService(Context.ALARM_SERVICE);
	}

	private void schedule() {
		// The first alarm fires one interval from now and then repeats every interval; for
		// example, 60000 fires about once a minute. Setting it again with the same PendingIntent
		// replaces the old schedule.
		alarmManager().setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval,
				interval, alarm);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		CinClientManager client = AppContext.getInstance().getChatClient();
		if (client.isLoggedOn()) {
			client.keepAlive(null);
		} else {
			client.connect();
		}
	}
}
