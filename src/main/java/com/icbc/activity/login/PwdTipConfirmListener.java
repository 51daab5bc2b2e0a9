/*
 * Sends ChangeInitialPwdOp with pageMark 7 and no password fields, and routes the reply through
 * ChangePwdCallback just as the submit button does.
 */
package com.icbc.activity.login;

import android.content.DialogInterface;

import com.icbc.pojo.HttpReqEntity;

import java.util.HashMap;

/**
 * 证件类型提示选“是”：以 pageMark 7 继续
 */
class PwdTipConfirmListener implements DialogInterface.OnClickListener {
	final SetPasswordActivity activity;

	PwdTipConfirmListener(SetPasswordActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		HashMap params = new HashMap();
		params.put("pageMark", "7");
		activity.doAsync(new HttpReqEntity("ChangeInitialPwdOp", params), new ChangePwdCallback(activity));
	}
}
