/*
 * Message handler that runs the loading activity's startup steps. Codes 0, 1 and 2 read the start
 * parameters, choose a server or initialize, and dispatch the start type; code 2000 proceeds to
 * main.
 */
package com.icbc.activity.init;

import android.os.Handler;
import android.os.Message;

class LoadingHandler extends Handler {
	final LoadingActivity activity;
	LoadingHandler(LoadingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 0:
			activity.readStartParams();
			break;
		case 1:
			activity.chooseServerOrInit();
			break;
		case 2:
			activity.dispatchStartType();
			break;
		default:
			;
		}
		if (message.what == 2000) {
			activity.proceedToMain();
		}
	}
}
