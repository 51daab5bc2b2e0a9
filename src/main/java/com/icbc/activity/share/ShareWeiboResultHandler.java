/*
 * Turns the result code of a Weibo share into feedback. Code 0 finishes the share screen and shows
 * a long centered success toast, 1 shows a short cancel toast, and -1 shows a long centered
 * failure toast; other codes are ignored.
 */
package com.icbc.activity.share;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.icbc.view.ToastUtil;

class ShareWeiboResultHandler extends Handler {
	final ShareWeiboClickListener clickListener;

	ShareWeiboResultHandler(final ShareWeiboClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			clickListener.activity.thisActivity.finish();
			ToastUtil.show(clickListener.activity.thisActivity, "分享成功！",
					Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
			break;
		// Cancel and failure only show a toast and leave the share screen open.
		case 1:
			ToastUtil.show(clickListener.activity.thisActivity, "分享取消");
			break;
		case -1:
			ToastUtil
					.show(clickListener.activity.thisActivity, "分享失败", Toast.LENGTH_LONG,
							Gravity.CENTER, 0, 0);
			break;
		default:
			// do nothing
		}
	}
}
