/*
 * On this dialog button, asks the activity for a page change with arguments 1 and 1.
 */
package com.icbc.activity.login;

import android.content.DialogInterface;

class ResetPwdCancelListener implements DialogInterface.OnClickListener {
	final SetPasswordActivity activity;

	ResetPwdCancelListener(SetPasswordActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.requestPageChange(1, 1);
	}
}
