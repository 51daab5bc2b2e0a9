/*
 * Asks the input method manager to show the soft keyboard for whichever view currently has focus
 * in ShareActivity, passing 0 as the flags.
 */
package com.icbc.activity.share;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShareActivityKeyboardRunnable implements Runnable {
	final ShareActivity activity;

	ShareActivityKeyboardRunnable(final ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		InputMethodManager inputManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(activity.getCurrentFocus(), 0);
	}
}
