package com.icbc.activity.login;

import android.content.DialogInterface;

/**
 * Only dismisses the dialog, leaving the password page as it was.
 */
class PwdTipCancelListener implements DialogInterface.OnClickListener {
	final SetPasswordActivity activity;

	PwdTipCancelListener(SetPasswordActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
