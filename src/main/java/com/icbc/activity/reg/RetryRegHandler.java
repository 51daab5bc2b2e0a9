/*
 * Handler for the retried registration reply, working like the first-submit handler: it pulls
 * "opdata" and its "iPhoneFlag" out of the response map and passes both to the activity's
 * navigateByFlag.
 */
package com.icbc.activity.reg;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

class RetryRegHandler extends Handler {
	final RetryRegDialogListener listener;

	RetryRegHandler(RetryRegDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(final Message msg) {
		super.handleMessage(msg);
		HashMap<String, Object> response = (HashMap<String, Object>) msg.obj;

		HashMap<String, Object> opdata = (HashMap<String, Object>) response
				.get("opdata");

		String flag = (String) opdata.get("iPhoneFlag");
		listener.activity.navigateByFlag(opdata, flag);
	}
}
