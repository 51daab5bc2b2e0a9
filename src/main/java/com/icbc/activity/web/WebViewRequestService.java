/*
 * Exposed to page JavaScript, where its one method opens a URL in another app through an
 * ACTION_VIEW intent with the browsable category.
 */
package com.icbc.activity.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;

class WebViewRequestService {

	final ICBCWebViewForConformity activity;
	Handler handler;

	public WebViewRequestService(ICBCWebViewForConformity activity,
			Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * 跳转到其他应用程序
	 */
	@JavascriptInterface
	public void executeToExternal(String url, String closeFlag) {
		// Both arguments must be non-null, and only the exact string "true" finishes
		// activity.thisActivity after the other app is started.
		if (url != null && closeFlag != null) {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.addCategory(Intent.CATEGORY_BROWSABLE);
			activity.startActivity(it);
			if ("true".equals(closeFlag)) {
				activity.thisActivity.finish();
			}
		}
	}
}
