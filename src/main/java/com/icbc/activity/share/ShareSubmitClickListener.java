/*
 * Shares the edited text followed by the fixed text, together with the cached image path, when the
 * selected platform is SinaWeibo. For any other platform the tap does nothing. Results come back
 * through a new ShareResultHandler.
 */
package com.icbc.activity.share;

import android.view.View;
import android.view.View.OnClickListener;

import cn.sharesdk.sina.weibo.SinaWeibo;

import com.icbc.service.ICBCShareService;
import com.icbc.view.ToastUtil;

class ShareSubmitClickListener implements OnClickListener {
	final ShareToOtherPlatformActivity activity;

	ShareSubmitClickListener(final ShareToOtherPlatformActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		String shareContent = activity.contentEdit.getText().toString()
				+ activity.staticContentText.getText();
		// The empty check covers the combined text, so a blank edit box still passes when the
		// fixed text is non-empty.
		if (shareContent.length() == 0) {
			ToastUtil.show(activity.thisActivity, "分享内容不能为空");
			return;
		}
		if (activity.iconEntity.getPlatformName().equals(SinaWeibo.NAME)) {
			ICBCShareService.share(activity.thisActivity,
					shareContent, activity.imagePath,
					new ShareResultHandler(this));
		}

	}
}
