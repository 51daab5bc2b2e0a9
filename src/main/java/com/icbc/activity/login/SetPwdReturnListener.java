/*
 * Back button handler that delegates to the activity's goBack.
 */
package com.icbc.activity.login;

import android.view.View;

class SetPwdReturnListener implements View.OnClickListener {
	final SetPasswordActivity activity;

	SetPwdReturnListener(SetPasswordActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.goBack();
	}
}
