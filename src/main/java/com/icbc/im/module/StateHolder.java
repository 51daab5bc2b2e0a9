package com.icbc.im.module;

/** Whether the IM user is logged on to the IM server. */
public class StateHolder {
	private volatile boolean loggedIn;

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
}
