/*
 * Handles the SinaWeibo authorization result. Code 0 sets the switch to "1" and opens the share
 * screen for SinaWeibo, 1 and -1 show cancel and failure toasts, and other codes are ignored. Only
 * success changes the switch.
 */
package com.icbc.activity.share;

import android.os.Handler;
import android.os.Message;

import com.icbc.service.ICBCShareService.ShareType;
import com.icbc.view.ToastUtil;

class SinaAuthHandler extends Handler {
	final BindMicroBlogActivity activity;

	SinaAuthHandler(final BindMicroBlogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			activity.switchView.setStatus("1");
			activity.openShareActivity(ShareType.SinaWeibo);

			break;
		case 1:
			ToastUtil.show(activity.thisActivity, "您取消了授权");
			break;
		case -1:
			ToastUtil.show(activity.thisActivity, "授权失败，请稍候再试");
			break;
		default:
			// do nothing
		}
	}
}
