/*
 * Handles MainActivity messages. Message 1 starts a login with this handler as the callback, 100
 * shows the stored gift tip, and any other code, including the login result, refreshes the menu
 * pages.
 */
package com.icbc.activity.main;

import android.os.Handler;
import android.os.Message;

import com.icbc.util.DeviceInfo;
import com.icbc.view.ToastUtil;

/**
 * 主界面消息：1 重新登录，登录成功(0)后刷新主菜单；100 有新的礼包提示
 */
class MainHandler extends Handler {
	final MainActivity activity;

	MainHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.navigationService.ensureLoggedIn(this, true);
		} else if (msg.what == 100) {
			ToastUtil.show(activity, DeviceInfo.getValue("GiftBagsTipsKeyValue"));
		} else {
			activity.getMainView().refresh();
		}
	}
}
