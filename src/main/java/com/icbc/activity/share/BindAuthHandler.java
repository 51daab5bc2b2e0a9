/*
 * Mirrors an authorization check onto the activity's bind switch: any nonzero message code sets
 * status "1", and zero sets "0". For example, -1 is nonzero and gives "1".
 */
package com.icbc.activity.share;

import android.os.Handler;
import android.os.Message;

class BindAuthHandler extends Handler {
	final BindMicroBlogActivity activity;

	BindAuthHandler(final BindMicroBlogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		boolean checkedState = msg.what != 0;
		if (!checkedState) {
			activity.switchView.setStatus("0");
		} else {
			activity.switchView.setStatus("1");
		}
	}
}
