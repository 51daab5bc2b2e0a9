/*
 * Runs on the activity's handler and turns numeric message codes into actions on the conformity
 * web activity. These actions are opening a menu, starting a page scan, UKey signing, showing or
 * hiding the loading indicator, going back and clearing the cache. Any other code treats msg.obj
 * as a request body for the current actionUrl.
 */
package com.icbc.activity.web;

import android.os.Handler;
import android.os.Message;

import com.icbc.pojo.MenuEntity;

import java.util.HashMap;

class ConformityMessageHandler extends Handler {

	final ICBCWebViewForConformity activity;

	ConformityMessageHandler(ICBCWebViewForConformity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Message事件处理
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 92: // 跳转到菜单画面
			MenuEntity tabEntity = (MenuEntity) msg.obj;
			activity.thisActivity.navigationService.openMenu(tabEntity);
			break;
		case 90: // 页面扫码
			WebPageResults.scanQRCode(activity, (HashMap<String, String>) msg.obj);
			break;
		case 93: // UKey签名
			String ukeySignParam = (String) msg.obj;
			// The signing result does not come back here; it arrives later on
			// ukeySignResultHandler.
			activity.ukeyService.ukeySign(ukeySignParam,
					activity.ukeySignResultHandler);
			break;
		case 96: // 隐藏加载指示器
			activity.hideIndicator();
			break;
		case 97: // 显示加载指示器
			activity.showIndicator();
			break;
		case 91: // 网页后退
			activity.mWebView.goBack();
			break;
		case 98: // 清除网页缓存
			activity.mWebView.clearCache(true);
			break;
		// Unlisted codes expect msg.obj to be a non-null String, because a null fails in
		// replaceAll inside webViewSendRequest and another type fails in the cast.
		default:
			activity.webViewSendRequest((String) msg.obj);
			break;
		}
	}
}
