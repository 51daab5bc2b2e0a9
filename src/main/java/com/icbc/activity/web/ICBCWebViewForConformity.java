/*
 * Hosts the conformity web page in a JavaScript-enabled web view and drives every load through a
 * single actionUrl. onCreate wires the view, its clients and three JavaScript bridges, sets up the
 * card and UKey services, then sends the first request. That request is the session token plus the
 * intent's "param" extra, POSTed to the configured JSP URL. Later loads come from link clicks, as
 * a GET of the new actionUrl, and from handler messages, as a POST of a body to the current
 * actionUrl. Errors replace the activity with the error screen.
 */
package com.icbc.activity.web;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.common.ErrorActivity;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ModeType;
import com.icbc.directbank.R;
import com.icbc.util.AppLogger;
import com.icbc.util.DeviceInfo;
import com.icbc.service.PushServiceHelper;
import com.icbc.usbkey.ICBCUKeyService;
import com.icbc.view.ICBCCustomWebView;

import org.apache.http.util.EncodingUtils;

public class ICBCWebViewForConformity extends BaseActivity {

	ICBCCustomWebView mWebView;

	private LinearLayout mLoadingIndicator;

	/**
	 * Reassigned by startFirstRequest and by intercepted link clicks, so a POST from the handler
	 * goes to whichever page was last navigated to.
	 */
	String actionUrl = "";

	/**
	 * WebViewClient
	 */
	private WebViewClient webViewClient = new ConformityWebViewClient(this);

	/**
	 * Shared by the chrome client, the JavaScript bridge and the request service; its message
	 * codes are handled in ConformityMessageHandler.
	 */
	private Handler handler = new ConformityMessageHandler(this);

	Handler ukeySignResultHandler = new UKeySignResultHandler(this);

	/**
	 * 页面加载错误
	 */
	final void errorForward(WebViewErrorType errorType) {
		Intent intent = new Intent(this, ErrorActivity.class);
		// Any type not matched, including null, falls back to the network error texts.
		if (errorType == WebViewErrorType.SessionError) {
			intent.putExtra("errorCode",
					getString(R.string.session_failed));
			intent.putExtra("errorMessage",
					getString(R.string.session_failed_msg));
		} else if (errorType == WebViewErrorType.SSlError) {
			intent.putExtra("errorCode",
					getString(R.string.ssl_failed));
			intent.putExtra("errorMessage",
					getString(R.string.ssl_failed_msg));
		} else if (errorType == WebViewErrorType.NetworkError) {
			intent.putExtra("errorCode",
					getString(R.string.network_failed));
			intent.putExtra("errorMessage",
					getString(R.string.network_failed_msg));
		} else {
			intent.putExtra("errorCode",
					getString(R.string.network_failed));
			intent.putExtra("errorMessage",
					getString(R.string.network_failed_msg));
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in,
				R.anim.push_up_out);
		// The web activity is finished once the error screen starts, so it is not left on the back
		// stack.
		finish();
	}

	/**
	 * 隐藏正在加载中的指示器
	 */
	final void hideIndicator() {
		// Push monitoring runs only while no page is loading: hiding the indicator starts it and
		// showIndicator stops it.
		PushServiceHelper.startMonitor(this.getApplicationContext());
		mLoadingIndicator.setVisibility(View.GONE);
	}

	/**
	 * 初始化 View and Data
	 */
	private void initViewAndData() {

		// Must run after setContentView and before startFirstRequest, since every load uses
		// mWebView.
		mWebView = (ICBCCustomWebView) this.findViewById(R.id.WebViewCore);
		mLoadingIndicator = (LinearLayout) findViewById(R.id.LoadingIndicator);
		WebChromeClient chromeClient = new ICBCWebChromeClient(this, handler);
		mWebView.setWebChromeClient(chromeClient);
		mWebView.setWebViewClient(webViewClient);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		String userAgentString = webSettings.getUserAgentString();

		// 设置WebView的User Agent
		webSettings.setUserAgentString(Constants.bsUserAgent
				+ " 1.0.1.5 fullversion:" + DeviceInfo.getFullVersion()
				+ " " + userAgentString);

		NativeWebViewCommonProxy nativeWebViewToTabbarProxy = new NativeWebViewCommonProxy(
				this, handler);
		NativeWebViewDatePickerProxy nativeWebViewToDatePickerProxy = new NativeWebViewDatePickerProxy(
				thisActivity, mWebView);

		WebViewRequestService webViewRequestService = new WebViewRequestService(
				this, handler);

		// Called with nulls, this does nothing, because executeToExternal acts only when both
		// arguments are non-null.
		webViewRequestService.executeToExternal(null, null);

		// Pages reach these objects by the names given here, for example window.RequestService.
		mWebView.addJavascriptInterface(webViewRequestService, "RequestService");

		mWebView.addJavascriptInterface(nativeWebViewToTabbarProxy, "Native");

		mWebView.addJavascriptInterface(nativeWebViewToDatePickerProxy,
				"androidNativeProxy");
	}

	/**
	 * 显示正在加载中的指示器
	 */
	final void showIndicator() {
		PushServiceHelper.stopMonitor(this.getApplicationContext());
		mLoadingIndicator.setVisibility(View.VISIBLE);
	}

	/**
	 * 第一次请求网页：将TOKEN与传入的参数一起提交。
	 */
	private void startFirstRequest() {
		String str = getIntent().getStringExtra("param");
		// The first request always targets the configured JSP URL.
		this.actionUrl = getConfiguration().getJspReqUrl();
		// 判断是否取得TOKEN，如果没有的话就跳转到错误画面
		String token = getUserSession().toQueryString();
		// A token of "0" marks a missing session, so the error screen opens and nothing is loaded.
		if ("0".equals(token)) {
			errorForward(WebViewErrorType.SessionError);
		} else {
			// Example: token "a=1" and param "b=2" give the body "a=1&b=2", while a missing param
			// extra gives "a=1&null".
			String newStr = token + "&" + str;
			webViewSendRequest(newStr);
		}
	}

	/**
	 * 加载当前的actionUrl
	 */
	final void webViewSendRequest() {
		mWebView.loadUrl(this.actionUrl);
	}

	final void webViewSendRequest(String base64URL) {

		// Line breaks and tabs are stripped first, so a wrapped Base64 body is sent as one line.
		base64URL = base64URL.replaceAll("[\\r\\n\\t]+", "");
		AppLogger.log("actionUrl", this.actionUrl);

		// An empty body, or one made only of those stripped characters, becomes a plain GET of
		// actionUrl.
		if ("".equals(base64URL)) {
			mWebView.loadUrl(this.actionUrl);
		} else {
			// Any other body is POSTed as UTF-8 bytes.
			mWebView.postUrl(this.actionUrl,
					EncodingUtils.getBytes(base64URL, "UTF-8"));
		}
	}

	public WebView getWebView() {
		return mWebView;
	}

	/**
	 * 初始化画面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of activities started from the page go to WebPageResults together with the web
		// view.
		WebPageResults.deliver(this, mWebView, requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_noanim);
		initTabbar();
		initViewAndData();
		// onPause, onResume, onRestart, onStop, onNewIntent and onDestroy all call
		// specailCardService, so these calls must come first.
		initSpecailCardService();
		specailCardService.setupNfcForeground();
		specailCardService.startInitUtils();
		specailCardService.startBackgroundThread();
		// Created before the first request so that a code 93 message from the page can sign with
		// it.
		ukeyService = new ICBCUKeyService(this.thisActivity);
		this.startFirstRequest();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		specailCardService.unregisterInitUtils();
		specailCardService.endConformity();
	}

	/**
	 * 键盘事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back press counts, and it is ignored while the indicator is visible.
		// Otherwise the page's returnButtonClick() handles navigation, and handled stays false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// 正在刷新页面时，禁用返回键。
			if (mLoadingIndicator.getVisibility() != View.VISIBLE) {
				// 注册返回键点击事件。请确保每个画面都绑定了返回按钮事件
				mWebView.loadUrl("javascript:returnButtonClick()");
			}
		} else if (Constants.modeType == ModeType.Test
				&& (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				&& event.getRepeatCount() == 0) {
			// In test mode, the first volume-down press passes the page body to the page's alert1
			// function, and the press is consumed.
			mWebView.loadUrl("javascript:alert1(jQuery('body').html())");
			handled = true;
		}
		return handled;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// NFC intents that arrive while the activity is in front go to the card service, and
		// getIntent still returns the original intent.
		specailCardService.resolveNfcIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// NFC foreground dispatch is on only between onResume and onPause.
		specailCardService.disableNfcForeground();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		specailCardService.restartBluetoothSession();
	}

	@Override
	protected void onResume() {
		super.onResume();
		specailCardService.enableNfcForeground();
	}

	@Override
	protected void onStop() {
		super.onStop();
		specailCardService.unregisterBluetoothReceiverAgain();
	}

	public enum WebViewErrorType {
		SessionError, SSlError, NetworkError
	}
}
