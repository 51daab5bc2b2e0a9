/*
 * Static helpers that an activity calls from its own launch and result paths. scanQRCode passes
 * the page's parameter map to the scan activity under request code 1002. deliver, called with
 * onActivityResult's arguments, routes codes 2000 and 2001 to PhotoUploadHelper and returns a scan
 * result to the page.
 */
package com.icbc.activity.web;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.qrcode.QRCodeScanForWebViewActivity;
import com.icbc.service.PhotoUploadHelper;
import com.icbc.util.AppLogger;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 页面发起的扫码(1002)与照片上传(相册 2000 / 拍照 2001)：启动扫码，并把结果交还发起的页面。
 * 供未自带这部分处理的网页 Activity 使用。
 */
final class WebPageResults {

	static void scanQRCode(BaseActivity activity, HashMap<String, String> param) {
		Intent intent = new Intent(activity, QRCodeScanForWebViewActivity.class);
		intent.putExtra("param", param);
		activity.startActivityForResult(intent, 1002);
	}

	@SuppressWarnings("unchecked")
	static void deliver(BaseActivity activity, WebView webView, int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are dropped for every request code.
		if (resultCode != Activity.RESULT_OK)
			return;
		try {
			if (requestCode == 2000 || requestCode == 2001) {
				PhotoUploadHelper.handleImageResult(activity, data);
			} else if (requestCode == 1002) {
				// The returned map must hold both callBackFuncName and scanQRCodeResult.
				HashMap<String, String> result = (HashMap<String, String>) data.getSerializableExtra("param");
				String callBackFuncName = result.get("callBackFuncName");
				// The callback name is checked before it is placed in script. The result is
				// URL-encoded as UTF-8 so quotes cannot break the literal; for example, a space
				// becomes +.
				if (ICBCWebViewForPortalTrade.isScriptFunctionName(callBackFuncName)) {
					webView.loadUrl("javascript:" + callBackFuncName + "({'scanQRCodeResult':'"
							+ URLEncoder.encode(result.get("scanQRCodeResult"), "UTF-8") + "'});");
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing key or a null result reaching the encoder, is logged
			// and not rethrown.
			AppLogger.logError(e);
		}
	}
}
