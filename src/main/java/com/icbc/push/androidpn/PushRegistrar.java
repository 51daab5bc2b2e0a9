/*
 * Start requests are posted as ServiceStartTask or IntentStartTask to a main-looper Handler, so
 * they run on the main thread whatever thread calls; stopPush calls stopService directly with the
 * same explicit NotificationService intent.
 */
package com.icbc.push.androidpn;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * 启动、停止推送服务 NotificationService
 */
public class PushRegistrar {

	final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public PushRegistrar(Context context) {
		this.context = context;
	}

	/**
	 * 推送开关已打开且服务未运行时启动推送服务
	 */
	public void start() {
		if (PushSettings.isPushSwitchOn(context) && !PushSettings.isNotificationServiceRunning(context)) {
			handler.post(new ServiceStartTask(this));
		}
	}

	/**
	 * 打开推送开关后启动推送服务
	 */
	public void startPush() {
		// Unlike start, this checks neither the push switch nor whether the service is already
		// running.
		handler.post(new IntentStartTask(this, getServiceIntent()));
	}

	public void stopPush() {
		context.stopService(getServiceIntent());
	}

	public Intent getServiceIntent() {
		return new Intent(context, NotificationService.class);
	}
}
