/*
 * Routes the direct-bank WebView's page events back to the activity that owns it. Page starts show
 * the loading indicator, and load errors and HTTP-auth challenges send the user to the error
 * screen. Link clicks are rewritten and reissued through the activity's request method instead of
 * being loaded by the WebView itself. The client shares the activity's actionUrl field and sets it
 * before each call to webViewSendRequest.
 */
package com.icbc.activity.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.icbc.activity.web.ICBCWebViewForDirectBank.WebViewErrorType;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ModeType;
import com.icbc.util.AppLogger;
import com.icbc.util.ParamMap;
import com.icbc.util.ParamUtils;

/**
 * DirectBank WebViewClient
 * 
 */
class DirectBankWebViewClient extends WebViewClient {

	final ICBCWebViewForDirectBank activity;

	DirectBankWebViewClient(ICBCWebViewForDirectBank activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.showIndicator();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		// Logs the code and description joined with no separator, then replaces this activity with
		// the error screen.
		AppLogger.log("WebViewErrorCode", errorCode + description);
		activity.errorForward(WebViewErrorType.NetworkError);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		AppLogger.log("WebViewErrorCode", realm);
		// The HTTP auth challenge is never answered; it is handled the same way as a network
		// failure.
		activity.errorForward(WebViewErrorType.NetworkError);
	}

	@Override
	public void onReceivedSslError(WebView view,
			SslErrorHandler handler, SslError error) {
		AppLogger.log("SSL", error.toString());
		if (Constants.modeType == ModeType.Test) {
			handler.proceed();
		} else {
			activity.errorForward(WebViewErrorType.SSlError);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// 拆分出action和参数，并将参数中的NativeFlag置为0
		if (!url.startsWith("mailto:") && !url.startsWith("tel:")) {
			if (ICBCWebViewForPortalTrade.openedOutside(activity, url)) {
				return true;
			}
			// indexOf > 0 means a '?' at position 0 falls to the else branch, so the whole string
			// becomes the action URL.
			if (url.indexOf("?") > 0) {
				String[] tempBSUrls = url.split("\\?", -1);
				activity.actionUrl = tempBSUrls[0];
				url = tempBSUrls[1];

				ParamMap<String, String> paramMaps = ParamUtils
						.parseParams(url);
				if (paramMaps.containsKey("NativeFlag")) {
					paramMaps.remove(
							"NativeFlag");
					// In-page navigation always sends NativeFlag=0, while startFirstRequest sends
					// 1. Example: "pay.do?a=1" becomes "pay.do?" followed by the rebuilt
					// parameters, which hold a=1 and NativeFlag=0.
					paramMaps.put("NativeFlag", "0");
				} else {
					paramMaps.put("NativeFlag", "0");
				}

				url = ParamUtils.buildParams(paramMaps);

				activity.actionUrl = activity.actionUrl + "?" + url;
			} else {
				activity.actionUrl = url;

			}
			// An empty parameter makes webViewSendRequest issue a GET on actionUrl, adding the
			// secure WAP base in front when the URL has no "http".
			activity.webViewSendRequest("");
		}
		// Returning true for every URL stops the WebView from loading anything on its own. This
		// includes mailto: and tel:, which are otherwise ignored.
		return true;
	}
}
