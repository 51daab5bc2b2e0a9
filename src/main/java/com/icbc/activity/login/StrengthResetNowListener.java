/*
 * On this dialog button, asks the activity for a page change with arguments 0 and 0.
 */
package com.icbc.activity.login;

import android.content.DialogInterface;

class StrengthResetNowListener implements DialogInterface.OnClickListener {
	final SetPasswordActivity activity;

	StrengthResetNowListener(SetPasswordActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.requestPageChange(0, 0);
	}
}
