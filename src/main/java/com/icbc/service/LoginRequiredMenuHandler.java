/*
 * Handler that opens one fixed menu when any message arrives.
 */
package com.icbc.service;

import android.os.Handler;
import android.os.Message;

import com.icbc.pojo.MenuEntity;

// 登录确认后打开菜单
class LoginRequiredMenuHandler extends Handler {
	final ICBCNavigationService service;
	final MenuEntity menu;

	/**
	 * The implicit super() binds this handler to the looper of the thread that creates it.
	 */
	LoginRequiredMenuHandler(ICBCNavigationService service, MenuEntity menu) {
		this.service = service;
		this.menu = menu;
	}

	@Override
	public void handleMessage(Message msg) {
		// The message content is ignored; any message triggers navigation.
		service.navigate(menu);
	}
}
