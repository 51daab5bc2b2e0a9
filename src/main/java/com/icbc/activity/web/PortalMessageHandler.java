/*
 * Handles messages from the portal JavaScript bridge. A message whose obj is an Inject value
 * passes the "params" map from its data bundle to the app's inject service. Other messages are
 * dispatched on their what code to show or hide the loading indicator, clear the WebView cache or
 * go back one page.
 */
package com.icbc.activity.web;

import android.os.Handler;
import android.os.Message;

import com.icbc.service.ICBCInjectToAppService.InjectType;

import java.util.HashMap;

class PortalMessageHandler extends Handler {

	final ICBCWebViewForDirectBank activity;
	
	PortalMessageHandler(ICBCWebViewForDirectBank activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// The obj type is checked first, so an InjectType message is never also dispatched by its
		// what code.
		if (msg.obj != null && (msg.obj instanceof InjectType)) {
			switch ((InjectType) msg.obj) {
			case Inject:
				HashMap<String, String> params = (HashMap<String, String>) msg.getData().get("params");
				activity.thisActivity.injectToAppService.inject(params);
				break;
			default:
				break;
			}

		} else {

			switch (msg.what) {
			case 97:
				activity.showIndicator();
				break;
			case 96:
				activity.hideIndicator();
				break;
			case 98:// 清除本地缓存
				activity.mWebView.clearCache(true);
				break;
			case 91:// WebView返回
				activity.mWebView.goBack();
				break;
			default:
				break;
			}
		}
	}
}
