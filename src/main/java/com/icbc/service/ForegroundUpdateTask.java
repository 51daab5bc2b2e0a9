/*
 * When run, it shows the IM float window for the context it was built with.
 */
package com.icbc.service;

import android.content.Context;

import com.icbc.im.connection.IMManager;

/**
 * 应用回到前台，显示IM悬浮窗
 */
class ForegroundUpdateTask implements Runnable {

	final Context context;

	ForegroundUpdateTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		IMManager.showFloatWindow(context);
	}
}
