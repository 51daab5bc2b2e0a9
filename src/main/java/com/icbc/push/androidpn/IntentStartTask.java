/*
 * Starts a service on the registrar's context with the Intent given at construction.
 */
package com.icbc.push.androidpn;

import android.content.Intent;

/**
 * 用给定的Intent启动push service
 * */
class IntentStartTask implements Runnable {

	final PushRegistrar service;
	final Intent intent;

	IntentStartTask(PushRegistrar service, Intent intent) {
		this.service = service;
		this.intent = intent;
	}

	public void run() {
		
		service.context.startService(this.intent);
	}
}
