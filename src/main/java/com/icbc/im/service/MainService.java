/*
 * Each start command, once the app context exists, has the chat client start its task if it is
 * logged on, or connect if not. START_STICKY asks the system to restart the service after it is
 * killed.
 */
package com.icbc.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.icbc.im.application.AppContext;

/** Keeps the IM connection: each start checks the keep-alive, or connects when offline. */
public class MainService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (AppContext.getInstance().getContext() != null) {
			if (AppContext.getInstance().getChatClient().isLoggedOn()) {
				AppContext.getInstance().getChatClient().startTask();
			} else {
				AppContext.getInstance().getChatClient().connect();
			}
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
