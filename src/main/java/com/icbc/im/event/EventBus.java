package com.icbc.im.event;

import android.content.Context;
import android.content.Intent;

import com.icbc.im.application.AppContext;

/** IM events for the host app, sent as in-app broadcasts with the event code in "what". */
public class EventBus {
	public static final String ACTION = "com.icbc.im.EVENT";
	/** Code sent when the IM account is logged on to the bank server. */
	public static final int LOGON = 13001;
	private static final EventBus instance = new EventBus();

	public static EventBus getInstance() {
		return instance;
	}

	public void post(int what) {
		Context c = AppContext.getInstance().getContext();
		c.sendBroadcast(new Intent(ACTION).setPackage(c.getPackageName()).putExtra("what", what));
	}

	public void notifyLogon() {
		post(LOGON);
	}
}
