/*
 * ShareSDK listener that sends one empty message per outcome to a single handler.
 */
package com.icbc.service;

import android.os.Handler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * 把 ShareSDK 的授权/分享结果转成 Handler 消息：0 成功，1 取消，-1 失败。
 */
class ShareActionListener implements PlatformActionListener {

	final Handler handler;

	ShareActionListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		// The result map is not forwarded; the handler only gets the status code.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onError(Platform platform, int action, Throwable error) {
		// The error itself is dropped, and only what -1 reaches the handler.
		handler.sendEmptyMessage(-1);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		handler.sendEmptyMessage(1);
	}
}
