/*
 * Runnable that closes the advertisement screen by calling the owning activity's closeAdv.
 */
package com.icbc.activity.init;

class AdvCloseRunnable implements Runnable {
	final LoadingAdvActivity activity;
	AdvCloseRunnable(LoadingAdvActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		activity.closeAdv();
	}
}
