package com.icbc.im.event;

import android.content.Context;
import android.content.Intent;

import com.icbc.im.application.AppContext;

/** Screen refresh events (e.g. 50/0x100001 with the unread count), sent as in-app broadcasts. */
public class UiEventBus {
	public static final String ACTION = "com.icbc.im.UI_EVENT";
	private static final UiEventBus instance = new UiEventBus();

	public static UiEventBus getInstance() {
		return instance;
	}

	public void post(int what, int arg, Object value) {
		Context c = AppContext.getInstance().getContext();
		c.sendBroadcast(new Intent(ACTION).setPackage(c.getPackageName()).putExtra("what", what)
				.putExtra("arg", arg).putExtra("value", String.valueOf(value)));
	}
}
