/*
 * Dispatches messages from the page's JavaScript bridges to the activity by their what code. The
 * codes cover showing and hiding the indicator, opening a menu, UKey signing, clearing the cache,
 * going back and scanning a QR code.
 */
package com.icbc.activity.web;

import android.os.Handler;
import android.os.Message;

import com.icbc.pojo.MenuEntity;

import java.util.HashMap;

/**
 * Webview Message 处理Handler
 * 
 */
class WebViewMessageHandler extends Handler {

	final ICBCWebViewForDirectBank activity;

	WebViewMessageHandler(ICBCWebViewForDirectBank activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 97:
			activity.showIndicator();
			break;
		case 96:
			activity.hideIndicator();
			break;
		case 92:// Nav发布新链接上门户
			MenuEntity menu = (MenuEntity) msg.obj;
			activity.thisActivity.navigationService.openMenu(menu);
			break;
		case 93:
			String tmpString = (String) msg.obj;
			// The signature result arrives later, delivered to the activity's
			// ukeySignResultHandler.
			activity.ukeyService.ukeySign(tmpString, activity.ukeySignResultHandler);
			break;
		case 98:// 清除本地缓存
			activity.mWebView.clearCache(true);
			break;
		case 91:// WebView返回
			activity.mWebView.goBack();
			break;
		// Code 89 is matched and ignored here so that it does not reach the default branch.
		case 89:
			// 不做处理
			break;
		case 90:// 页面扫码
			WebPageResults.scanQRCode(activity, (HashMap<String, String>) msg.obj);
			break;
		default:
			// Any unlisted code treats obj as a parameter string and reissues a request to the
			// current actionUrl; an empty string gives a GET, anything else a POST.
			activity.webViewSendRequest((String) msg.obj);
			break;
		}
	}
}
