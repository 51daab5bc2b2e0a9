package com.icbc.im.application;

import com.icbc.im.connection.IMManager;

/** Fetches this device's IM account from the bank server (I0041), one request at a time. */
public class AccountManager {

	public void reset() {
		AppContext.getInstance().getUserSettings().setLogonPending(false);
	}

	public void sync() {
		if (!AppContext.getInstance().getUserSettings().logonPending) {
			AppContext.getInstance().getUserSettings().setLogonPending(true);
			IMManager.getInstance().registerDeviceToken();
		}
	}
}
