/*
 * Success callback for the user-info request. It stores the reply's op data on the activity for
 * ManageUKeyClickListener, and shows the management button only when custAuthenType is "3" and
 * audioUkeyFlag is "1".
 */
package com.icbc.activity.usbkey;

import android.view.View;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;

/**
 * U盾设备设置按钮回调
 *
 */
class UserInfoCallback implements HttpCallback {

	final UKeyAsistantActivity activity;
	
	UserInfoCallback(UKeyAsistantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCallBack(HttpRespEntity resp) {
		this.activity.opData = resp.getOpdata();
		String custAuthenType = (String) this.activity.opData
				.get("custAuthenType");
		String audioUkeyFlag = (String) this.activity.opData
				.get("audioUkeyFlag");

		// Calling equals on the constant treats a missing key as a mismatch. For example, "3" with
		// "0", or "3" with a null flag, hides the button.
		if (("3".equals(custAuthenType)) && ("1".equals(audioUkeyFlag))) {
			this.activity.manageUKeyButton.setVisibility(View.VISIBLE);
		} else {
			this.activity.manageUKeyButton.setVisibility(View.GONE);
		}
	}

}
