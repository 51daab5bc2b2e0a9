/*
 * Asks the activity for a page change (1, 0), differing from the cancel listener only in the
 * second argument.
 */
package com.icbc.activity.login;

import android.content.DialogInterface;

class ResetPwdConfirmListener implements DialogInterface.OnClickListener {
	final SetPasswordActivity activity;

	ResetPwdConfirmListener(SetPasswordActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.requestPageChange(1, 0);
	}
}
