package com.icbc.im.push;

import com.icbc.im.ui.activity.BaseActivity;

/** Result of the Huawei push-service update check; nothing is to be done with it here. */
public class UpdateCallback {
	final BaseActivity activity;

	public UpdateCallback(BaseActivity activity) {
		this.activity = activity;
	}
}
