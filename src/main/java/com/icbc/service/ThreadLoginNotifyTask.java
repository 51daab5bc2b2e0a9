/*
 * Runnable that cancels the notification posted under the id R.drawable.icon, through the
 * service's notification manager.
 */
package com.icbc.service;

import android.app.NotificationManager;
import android.content.Context;

import com.icbc.directbank.R;

/**
 * 未登录时取消“已登录”通知
 */
class ThreadLoginNotifyTask implements Runnable {

	final ICBCMonitorService service;

	ThreadLoginNotifyTask(ICBCMonitorService service) {
		this.service = service;
	}

	@Override
	public void run() {
		((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.drawable.icon);
	}
}
