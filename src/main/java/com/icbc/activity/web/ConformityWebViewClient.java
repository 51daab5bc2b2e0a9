/*
 * Routes the web view's page lifecycle and errors back to the owning activity. A page start shows
 * the loading indicator. Network errors, HTTP auth requests and, outside test mode, SSL errors go
 * to errorForward, which replaces the activity with the error screen. Link clicks are intercepted
 * and loaded through the activity's actionUrl instead of by the web view itself.
 */
package com.icbc.activity.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.icbc.application.Constants;
import com.icbc.application.Constants.ModeType;
import com.icbc.util.AppLogger;

class ConformityWebViewClient extends WebViewClient {

	final ICBCWebViewForConformity activity;

	ConformityWebViewClient(ICBCWebViewForConformity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.showIndicator();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		AppLogger.log("WebViewErrorCode", errorCode + description);
		activity.errorForward(ICBCWebViewForConformity.WebViewErrorType.NetworkError);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		// An auth request is logged by realm only and treated as a network error; the handler is
		// never asked to proceed.
		AppLogger.log("WebViewErrorCode", realm);
		activity.errorForward(ICBCWebViewForConformity.WebViewErrorType.NetworkError);
	}

	/*
	 * 测试模式下忽略SSL证书错误继续执行，否则跳转到错误画面
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		AppLogger.log("SSL", error.toString());
		// Only test mode calls proceed on a certificate error; in any other mode the activity is
		// replaced by the SSL error screen.
		if (Constants.modeType == ModeType.Test) {
			handler.proceed();
		} else {
			activity.errorForward(ICBCWebViewForConformity.WebViewErrorType.SSlError);
		}
	}

	/**
	 * 打开链接
	 * 
	 * @param view
	 *            链接View组件
	 * @param url
	 *            链接地址
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// mailto: and tel: links still return true with no load, so nothing opens for them.
		if (!url.startsWith("mailto:") && !url.startsWith("tel:")) {
			// Links that openedOutside reports as handled stop here; any other link becomes the
			// new actionUrl and is loaded as a GET.
			if (ICBCWebViewForPortalTrade.openedOutside(activity, url)) {
				return true;
			}
			activity.actionUrl = url;
			activity.webViewSendRequest();
		}
		return true;
	}
}
