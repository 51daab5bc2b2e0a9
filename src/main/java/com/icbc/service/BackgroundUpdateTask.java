/*
 * When run, it hides the IM float window for the context it was built with.
 */
package com.icbc.service;

import android.content.Context;

import com.icbc.im.connection.IMManager;

/**
 * 应用切到后台，隐藏IM悬浮窗
 */
class BackgroundUpdateTask implements Runnable {

	final Context context;

	BackgroundUpdateTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		IMManager.hideFloatWindow(context);
	}
}
