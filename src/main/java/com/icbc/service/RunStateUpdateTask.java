/*
 * When run, it hides the IM float window for the context it was built with.
 */
package com.icbc.service;

import android.content.Context;

import com.icbc.im.connection.IMManager;

/**
 * 悬浮图标已关闭，隐藏仍在显示的IM悬浮窗
 */
class RunStateUpdateTask implements Runnable {

	final Context context;

	RunStateUpdateTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		IMManager.hideFloatWindow(context);
	}
}
