/*
 * Shows the soft keyboard for the view that currently holds focus in the share-to-platform
 * activity, by calling the input method manager's showSoftInput with flags 0.
 */
package com.icbc.activity.share;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShareToPlatformKeyboardRunnable implements Runnable {
	final ShareToOtherPlatformActivity activity;

	ShareToPlatformKeyboardRunnable(final ShareToOtherPlatformActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		InputMethodManager inputManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(activity.getCurrentFocus(), 0);
	}
}
