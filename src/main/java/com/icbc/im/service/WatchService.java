package com.icbc.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Starts MainService again whenever the system restarts this service. */
public class WatchService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startService(new Intent(this, MainService.class));
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
