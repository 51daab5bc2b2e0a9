/*
 * Receives the short link result for the share-to-platform screen. On code 0 the whole String
 * array becomes textArgs and step index+1 is posted, so the chain resumes after the step that
 * asked for the link. Other codes show an error toast and post nothing.
 */
package com.icbc.activity.share;

import android.os.Handler;
import android.os.Message;

import com.icbc.view.ToastUtil;

class ShortLinkToPlatformHandler extends Handler {
	final ShareToOtherPlatformActivity activity;
	final int index;

	ShortLinkToPlatformHandler(final ShareToOtherPlatformActivity activity,
			final int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			// 短链接获取成功

			String[] messageArgs = (String[]) msg.obj;
			activity.textArgs = messageArgs;
			activity.handler.sendEmptyMessage(index+1);
			break;
		default:
			// 短链接获取异常
			ToastUtil.show(activity.thisActivity, "获取短链接异常");
		}

	}
}
