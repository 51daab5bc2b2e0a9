package com.icbc.activity.login;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;

import java.util.HashMap;

/**
 * Hands the change-password reply to SetPasswordActivity.handleResult: the opdata map's iPhoneFlag
 * value, the opdata map itself and the result map.
 */
class ChangePwdCallback implements HttpCallback {
	final SetPasswordActivity activity;

	ChangePwdCallback(SetPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCallBack(HttpRespEntity resp) {
		HashMap opdata = resp.getOpdata();
		activity.handleResult((String) opdata.get("iPhoneFlag"), opdata, resp.getResultHashMap());
	}
}
