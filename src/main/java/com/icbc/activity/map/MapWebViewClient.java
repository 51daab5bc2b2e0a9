/*
 * Handles the map WebView's page events. URL navigation is always intercepted, HTTP auth requests
 * and load errors get no response, and page start and finish only call the base class. SSL errors
 * depend on Constants.modeType.
 */
package com.icbc.activity.map;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.icbc.application.Constants;
import com.icbc.application.Constants.ModeType;

class MapWebViewClient extends WebViewClient {

    final ICBCMapActivity activity;

    MapWebViewClient(ICBCMapActivity icbcMapActivity) {
        activity = icbcMapActivity;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
    }

    // No URL is loaded by the WebView itself
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mailto:")) {
        } else if (url.startsWith("tel:")) {
        }
        // Returning true for every URL, including mailto: and tel: links, means this method
        // handles each link and no branch does anything with it.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
    }

    // 让HTTPS支持证书有错误的情况（仅测试模式）
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
    	// Outside test mode the handler is cancelled, so a page with a certificate error does not
    	// load.
    	if (Constants.modeType==ModeType.Test) {
			handler.proceed();
		} else {
			handler.cancel();
		}
    }
}
