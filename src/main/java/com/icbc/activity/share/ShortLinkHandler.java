/*
 * Receives the short link result for ShareActivity. Code 0 carries a String array whose first item
 * becomes shareUrl and whose second becomes qrCodeLink. Step 3 then follows for the BindMicroBlog
 * origin and step 1 otherwise. Any other code only shows an error toast and posts no further step.
 */
package com.icbc.activity.share;

import android.os.Handler;
import android.os.Message;

import com.icbc.activity.share.ShareActivity.FromType;
import com.icbc.view.ToastUtil;

class ShortLinkHandler extends Handler {
	final ShareActivity activity;

	ShortLinkHandler(final ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			// 短链接获取成功
			String[] messageArgs = (String[]) msg.obj;
			activity.shareUrl = messageArgs[0];
			activity.qrCodeLink = messageArgs[1];
			if (activity.fromType == FromType.BindMicroBlog) {
				activity.handler.sendEmptyMessage(3);
			} else {
				activity.handler.sendEmptyMessage(1);
			}
			break;
		default:
			// 短链接获取异常
			ToastUtil.show(activity.thisActivity, "获取短链接异常");
		}

	}
}
