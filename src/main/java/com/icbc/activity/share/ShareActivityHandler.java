/*
 * Forwards each message code to ShareActivity.runShareStep, so posted codes such as 1, 2 and 3
 * select the activity's next step.
 */
package com.icbc.activity.share;

import android.os.Handler;
import android.os.Message;

class ShareActivityHandler extends Handler {
	final ShareActivity activity;

	ShareActivityHandler(final ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.runShareStep(msg.what);
	}
}
