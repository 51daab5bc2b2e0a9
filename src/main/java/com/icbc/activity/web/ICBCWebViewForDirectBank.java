/*
 * Hosts the online-banking WebView. onCreate wires up the WebView, its clients and the JavaScript
 * bridges, then builds and sends the first request from the menu entry passed in the launching
 * intent. Every later page load goes through webViewSendRequest, which reads the shared actionUrl
 * field that startFirstRequest and DirectBankWebViewClient set. The handler objects receive
 * messages from the bridges and call back into the package-private methods here. Failures replace
 * this screen with ErrorActivity.
 */
package com.icbc.activity.web;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.common.ErrorActivity;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ModeType;
import com.icbc.application.SessionInfo;
import com.icbc.directbank.R;
import com.icbc.util.AppLogger;
import com.icbc.util.DeviceInfo;
import com.icbc.util.ParamMap;
import com.icbc.util.ParamUtils;
import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCNavigationService;
import com.icbc.usbkey.ICBCUKeyService;
import com.icbc.view.ICBCCustomWebView;

import org.apache.http.util.EncodingUtils;

/**
 * 网银WebView Activity
 * 
 */
public class ICBCWebViewForDirectBank extends BaseActivity {
	/**
	 * 加载指示
	 */
	private LinearLayout mLoadingIndicator;

	/**
	 * WebView core
	 */
	ICBCCustomWebView mWebView;

	/**
	 * 网银请求URL
	 */
	String actionUrl = "";

	/**
	 * 接收webview的菜单链接
	 */
	private MenuEntity menu = new MenuEntity();

	/**
	 * 处理关于webview内容的请求消息
	 */
	private Handler handler = new WebViewMessageHandler(this);
	
	/**
	 * 适用于处理具有inject能力的消息
	 */
	private Handler portalHandler = new PortalMessageHandler(this);

	/**
	 * WebViewClient
	 */
	private WebViewClient webViewClient = new DirectBankWebViewClient(this);

	/**
	 * 获取UKey数字签名的传递Handler
	 */
	Handler ukeySignResultHandler = new DirectBankUKeySignResultHandler(this);
	
	/**
	 * 接收短身监听的结果，并进行自动填充
	 */
	private Handler smsMonitorhandler = new SmsMonitorHandler(this);

	/**
	 * Error Forward
	 * 
	 * @param errorType
	 */
	final void errorForward(WebViewErrorType errorType) {
		// Each error type maps to a pair of code and message strings. SessionError and SSlError
		// have their own pairs; NetworkError and any other value, including null, use the network
		// strings.
		Intent intent = new Intent(this, ErrorActivity.class);
		if (errorType == WebViewErrorType.SessionError) {
			intent.putExtra("errorCode", getString(R.string.session_failed));
			intent.putExtra("errorMessage",
					getString(R.string.session_failed_msg));
		} else if (errorType == WebViewErrorType.SSlError) {
			intent.putExtra("errorCode", getString(R.string.ssl_failed));
			intent.putExtra("errorMessage", getString(R.string.ssl_failed_msg));
		} else if (errorType == WebViewErrorType.NetworkError) {
			intent.putExtra("errorCode", getString(R.string.network_failed));
			intent.putExtra("errorMessage",
					getString(R.string.network_failed_msg));
		} else {
			intent.putExtra("errorCode", getString(R.string.network_failed));
			intent.putExtra("errorMessage",
					getString(R.string.network_failed_msg));
		}
		startActivity(intent);
		// finish closes this WebView, so going back from the error screen does not return to the
		// failed page.
		finish();
	}

	/**
	 * Hide Indicator
	 */
	final void hideIndicator() {
		mLoadingIndicator.setVisibility(View.GONE);
	}

	/**
	 * 初始化视图和数据
	 */
	private void initViewAndData() {
		try {
			// A missing extra gives null rather than an exception, so menu can be null here;
			// startFirstRequest then finishes the activity.
			menu = (MenuEntity) getIntent().getSerializableExtra("menu");
		} catch (Exception e) {
			menu = new MenuEntity();
		}

		mLoadingIndicator = (LinearLayout) findViewById(R.id.LoadingIndicator);

		mWebView = (ICBCCustomWebView) findViewById(R.id.WebViewCore);

		ICBCWebChromeClient webChromeClient = new ICBCWebChromeClient(this,handler);
		mWebView.setWebChromeClient(webChromeClient);
		
		// 为WebView配置WebViewClient
		mWebView.setWebViewClient(webViewClient);

		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		String userAgent = webSettings.getUserAgentString();
		String agent = Constants.bsUserAgent + " " + DeviceInfo.getVersionName()
				+ " fullversion:" + DeviceInfo.getFullVersion();
		// The bank tag, app version name and full version are placed ahead of the WebView's
		// default user agent string.
		webSettings.setUserAgentString(agent + " " + userAgent);

		// 提供JS调用原生服务能力
		NativeWebViewCommonProxy commonProxy = new NativeWebViewCommonProxy(
				thisActivity, handler);

		// 提供JS关于网络请求的服务能力
		DirectBankRequestService requestService = new DirectBankRequestService(
				this, handler);
		
		/**
		 * 提供JS门户调用原生inject服务能力
		 */
		NativeWebViewPortalRequestProxy portalRequestProxy = new NativeWebViewPortalRequestProxy(thisActivity,mWebView,portalHandler);

		// 参数为null时不执行任何请求
		requestService.execute(null, null);
		requestService.executeToExternal(null, null);

		NativeWebViewDatePickerProxy nativeWebViewDatePickProxy = new NativeWebViewDatePickerProxy(
				thisActivity, mWebView);

		// The names passed here are the global objects that page scripts call; renaming one breaks
		// the JavaScript that uses it.
		mWebView.addJavascriptInterface(requestService, "RequestService");
		mWebView.addJavascriptInterface(commonProxy, "Native");
		mWebView.addJavascriptInterface(portalRequestProxy, "PortalRequestService");
		mWebView.addJavascriptInterface(nativeWebViewDatePickProxy,
				"androidNativeProxy");


	}

	/**
	 * 打开webview的加载提示符
	 */
	final void showIndicator() {
		mLoadingIndicator.setVisibility(View.VISIBLE);
	}

	/**
	 * StartFirstRequest
	 */
	private void startFirstRequest() {
		try {
			if (this.menu != null) {
				String resolvedParam = ICBCNavigationService
						.getResolvedParam(this.menu);

				if (URLUtil.isHttpsUrl(resolvedParam)
						|| URLUtil.isHttpUrl(resolvedParam)) { // 目标URL本身带有http或https
					// Absolute http or https targets are loaded unchanged with a GET and skip the
					// NativeFlag and session handling below.
					actionUrl = resolvedParam;
					webViewSendRequest("");
				} else {
					String param = "";
					ParamMap<String, String> paramsMap = ParamUtils
							.parseParams(resolvedParam);
					if (paramsMap.containsKey("NativeFlag")) {
						paramsMap.remove("NativeFlag");
						// NativeFlag is forced to "1" on the first request; links followed later
						// from the page get "0" from DirectBankWebViewClient.
						paramsMap.put("NativeFlag", "1");
					} else {
						paramsMap.put("NativeFlag", "1");
					}

					if (paramsMap.containsKey("netType")) { // 判断是否选择了网络服务
						// When netType is present, the request goes to the session-establishing
						// URL with only the menu parameters. Otherwise the JSP URL gets the
						// session query string, then "&", then the menu parameters.
						actionUrl = this.getConfiguration().getEstablishSessionUrl(); // 获得请求的URL
						// 获得在URL上的请求参数
						param = ParamUtils.buildParams(paramsMap);
					} else {
						actionUrl = this.getConfiguration().getJspReqUrl();
						param = SessionInfo.getInstance().toQueryString();
						if ("0".equals(param)) {
							// SessionInfo为"0"时视为会话失效
							errorForward(WebViewErrorType.SessionError);
							return;
						}
						// 获得请求参数
						param += "&" + ParamUtils.buildParams(paramsMap);
					}

					webViewSendRequest(param);
				}
			} else {
				thisActivity.finish();
			}
		} catch (Exception e) {
			// Any failure while resolving or building the request closes the screen instead of
			// showing the error page.
			e.printStackTrace();
			thisActivity.finish();
		}
	}

	/**
	 * WebView SendRequest
	 * 
	 * @param param
	 */
	final void webViewSendRequest(String param) {
		if (actionUrl.indexOf("http") < 0) {
			// The check looks for "http" anywhere in the string, so a relative action such as
			// "pay.do" becomes secureWapUrl + "pay.do".
			actionUrl = Constants.secureWapUrl + actionUrl;
		}
		// Runs of carriage return, newline and tab are removed before sending; for example,
		// "a=1\r\n&b=2" becomes "a=1&b=2".
		param = param.replaceAll("[\\r\\n\\t]+", "");
		// 请求参数可能包含会话信息，不写入日志
		AppLogger.log("actionUrl", actionUrl);
		// An empty parameter string selects a GET load of actionUrl; anything else is posted as
		// the UTF-8 bytes of param.
		if ("".equals(param)) {
			// 直接请求action
			this.mWebView.loadUrl(actionUrl);
		} else {
			// 以POST方式发送请求
			this.mWebView.postUrl(actionUrl,
					EncodingUtils.getBytes(param, "UTF-8"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from activities started by the page are handed to WebPageResults together with
		// the WebView, so it can report back into the page.
		WebPageResults.deliver(this, mWebView, requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_noanim);
		initViewAndData();
		initTabbar();

		initSMSMonitorService(this.smsMonitorhandler);

		// 初始化UKEY
		this.ukeyService = new ICBCUKeyService(thisActivity);

		// startFirstRequest runs last because it needs mWebView from initViewAndData. The UKey
		// service must also exist before a page can post a sign request, which is message 93.
		startFirstRequest();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (smsMonitorService != null) {
			// Stops the SMS observation started in onCreate so that it does not outlive the
			// activity.
			smsMonitorService.stopObserving();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// While the loading indicator is visible, a Back press does nothing; otherwise the
			// page's returnButtonClick script decides what Back does.
			if (mLoadingIndicator.getVisibility() != View.VISIBLE) {
				mWebView.loadUrl("javascript:returnButtonClick()");
			}
			result = false;
		} else if (Constants.modeType == ModeType.Test) {
			if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
					&& event.getRepeatCount() == 0) {
				// In Test mode only, a volume-down press shows the current page's HTML through the
				// page's alert1 function and consumes the key.
				mWebView.loadUrl("javascript:alert1(jQuery('html').html())");
				result = true;
			}
		}

		return result;
	}

	/**
	 * Web调用错误类型
	 * 
	 */
	public enum WebViewErrorType {
		/**
		 * Session错误
		 */
		SessionError,
		/**
		 * SSL错误
		 */
		SSlError,
		/**
		 * 网络错误
		 */
		NetworkError,
	}
}
