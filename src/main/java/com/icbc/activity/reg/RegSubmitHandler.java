/*
 * Main-thread handler for the first registration submit: it takes the "opdata" map out of the
 * response map, reads its "iPhoneFlag" string and passes both to the activity's navigateByFlag.
 */
package com.icbc.activity.reg;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

class RegSubmitHandler extends Handler {
	final SubmitRegClickListener listener;

	RegSubmitHandler(SubmitRegClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(final Message msg) {
		super.handleMessage(msg);
		HashMap<String, Object> response = (HashMap<String, Object>) msg.obj;

		HashMap<String, Object> opdata = (HashMap<String, Object>) response
				.get("opdata");

		// A response without "opdata" leaves opdata null, and this lookup then throws.
		String flag = (String) opdata.get("iPhoneFlag");
		listener.activity.navigateByFlag(opdata, flag);
	}
}
