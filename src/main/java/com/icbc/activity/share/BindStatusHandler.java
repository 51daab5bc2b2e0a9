/*
 * Sets the bind switch from a status message code. Codes 1 and -1 both set status "1", 0 sets "0",
 * and any other code leaves the switch unchanged.
 */
package com.icbc.activity.share;

import android.os.Handler;
import android.os.Message;

class BindStatusHandler extends Handler {
	final BindMicroBlogActivity activity;

	BindStatusHandler(final BindMicroBlogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			activity.switchView.setStatus("1");
			break;
		case 0:
			activity.switchView.setStatus("0");
			break;
		case -1:
			activity.switchView.setStatus("1");
			break;
		default:
			// do nothing
		}
	}
}
