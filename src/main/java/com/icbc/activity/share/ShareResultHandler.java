/*
 * Reports the outcome of a platform share started by ShareSubmitClickListener. Code 0 shows the
 * success dialog and then sends the share record, 1 shows a cancel toast, -1 shows a long centered
 * failure toast, and other codes do nothing.
 */
package com.icbc.activity.share;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.icbc.view.ToastUtil;

class ShareResultHandler extends Handler {
	final ShareSubmitClickListener clickListener;

	ShareResultHandler(final ShareSubmitClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			clickListener.activity.showShareOkDialog();
			// 记录对外分享报文
			clickListener.activity.reportMobileBankShare();

			break;
		case 1:
			ToastUtil.show(clickListener.activity.thisActivity, "分享取消");
			break;
		case -1:
			ToastUtil
					.show(clickListener.activity.thisActivity, "分享失败", Toast.LENGTH_LONG,
							Gravity.CENTER, 0, 0);
			break;
		default:

			break;
		}
	}
}
