/*
 * Loads the "url" extra in a plain WebView with JavaScript on. The default WebViewClient keeps
 * link navigation inside this view instead of handing it to a browser.
 */
package com.icbc.activity.web;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 显示外部网页(活动链接、二维码中的网址)：普通 WebView，不注册任何本地服务；
 * 返回键先后退网页历史，没有历史时关闭。
 */
public class ICBCWebViewToExternal extends Activity {

	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first. Only when no history is left does super close the
		// activity, and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
