package com.icbc.activity.main;

import android.os.Handler;
import android.os.Message;

/**
 * 重新登录：消息1弹出登录，登录成功(消息0)后刷新主菜单
 */
class ReLoginHandler extends Handler {
	final MainActivity activity;

	ReLoginHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.navigationService.ensureLoggedIn(this, true);
		} else {
			activity.getMainView().refresh();
		}
	}
}
