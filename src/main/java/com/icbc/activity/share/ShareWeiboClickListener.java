/*
 * Sends the edited text and the QR image path when the share type is SinaWeibo, and shows a toast
 * instead if the text box is empty. Other share types make the tap do nothing. Outcomes go to
 * ShareWeiboResultHandler.
 */
package com.icbc.activity.share;

import android.view.View;
import android.view.View.OnClickListener;

import com.icbc.service.ICBCShareService;
import com.icbc.service.ICBCShareService.ShareType;
import com.icbc.view.ToastUtil;

class ShareWeiboClickListener implements OnClickListener {
	final ShareActivity activity;

	ShareWeiboClickListener(final ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.contentEdit.getText().toString().length() == 0) {
			ToastUtil.show(activity.thisActivity, "微博内容不能为空");
			return;
		}
		if (activity.shareType == ShareType.SinaWeibo) {
			// qrImagePath is whatever QrCodeCallback last stored. It keeps its earlier value when
			// the QR download was empty or its file write failed.
			ICBCShareService.share(activity.thisActivity, activity.contentEdit
					.getText().toString(), activity.qrImagePath,
					new ShareWeiboResultHandler(this));
		}
	}
}
