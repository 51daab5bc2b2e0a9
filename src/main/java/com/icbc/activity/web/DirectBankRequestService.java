/*
 * Takes requests from page JavaScript, forces NativeFlag to "1" or "0", drops backAnim, and posts
 * the rebuilt parameter string as obj to the handler given at construction. actionUrl on the
 * activity is set before that post. executeToExternal instead opens a URL in a browsable app.
 */
package com.icbc.activity.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.icbc.util.ParamMap;
import com.icbc.util.ParamUtils;

/**
 * 提供给JS调用的请求服务，通过Handler交给WebView发送请求或打开外部链接
 * 
 */
class DirectBankRequestService {
	final ICBCWebViewForDirectBank activity;
	Handler handler;

	public DirectBankRequestService(ICBCWebViewForDirectBank activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@JavascriptInterface
	public void execute(String action, String params) {
		// Either argument being null makes the call a no-op.
		if (action != null && params != null) {
			activity.actionUrl = action;

			ParamMap<String, String> paramsMap = ParamUtils.parseParams(params);

			// Only the exact value "1" is kept. Any other value, or a missing key, becomes "0", so
			// "true" turns into "0".
			if (paramsMap.containsKey("NativeFlag")) {
				String trueOrFlase = paramsMap.get("NativeFlag");
				if ("1".equals(trueOrFlase)) {
					paramsMap.remove(
							"NativeFlag");
					paramsMap.put("NativeFlag", "1");
				} else {
					paramsMap.put("NativeFlag", "0");
				}

			} else {
				paramsMap.put("NativeFlag", "0");
			}

			if (paramsMap.containsKey("backAnim")) {
				paramsMap.remove("backAnim");
			}
			// Only obj is filled. The message gets its target from handler.sendMessage.
			Message temp = Message.obtain();
			temp.obj = ParamUtils.buildParams(paramsMap);
			handler.sendMessage(temp);
		}
	}

	@JavascriptInterface
	public void executeToExternal(String url, String returnable) {
		// Both values must be non-null. A returnable of "true" also finishes thisActivity after
		// the browser is launched, while any other value leaves it open.
		if (url != null && returnable != null) {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.addCategory(Intent.CATEGORY_BROWSABLE);
			activity.startActivity(it);
			if ("true".equals(returnable)) {
				activity.thisActivity.finish();
			}
		}
	}
}
