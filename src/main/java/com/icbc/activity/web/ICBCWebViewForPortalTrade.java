/*
 * Hosts a web page for a financial transaction inside a WebView and routes its navigation, form
 * posts and native bridge calls. Page links, the RequestService bridge and the first launch
 * request all write the shared actionUrl and then reach webViewSendRequest. That method sends a
 * GET when there are no parameters and a UTF-8 POST when there are. Bridge objects and the WebView
 * client report back through the handler fields, which run the requested step on the main thread.
 * Lifecycle callbacks start and stop the NFC, Bluetooth, SMS and GPS services the menu needs.
 */
package com.icbc.activity.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.common.ErrorActivity;
import com.icbc.activity.qrcode.QRCodeScanForWebViewActivity;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ModeType;
import com.icbc.directbank.R;
import com.icbc.util.AppLogger;
import com.icbc.util.DeviceInfo;
import com.icbc.util.ParamMap;
import com.icbc.util.ParamUtils;
import com.icbc.pojo.MenuEntity;
import com.icbc.pojo.UKeySignResult;
import com.icbc.service.ICBCAllMenuService;
import com.icbc.service.ICBCInjectToAppService.InjectType;
import com.icbc.service.ICBCLoginService.RELOGINTYPE;
import com.icbc.service.PhotoUploadHelper;
import com.icbc.service.PushServiceHelper;
import com.icbc.usbkey.ICBCUKeyService;
import com.icbc.view.ICBCCustomWebView;
import com.icbc.view.ICBCDialog;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

/**
 * @Description: 不带动画效果的Web视图，供金融服务事务
 *
 */
public class ICBCWebViewForPortalTrade extends BaseActivity {
	/**
	 * Created in initViewAndData, so every handler and callback below relies on onCreate having
	 * run first.
	 */
	ICBCCustomWebView mWebView;

	/**
	 * Target of the next request, shared across paths; webViewSendRequest reads it when it runs,
	 * not when it was set, so the most recent assignment wins.
	 */
	String actionUrl = "";

	private LinearLayout mLoadingIndicator;

	/**
	 * Launch menu read from the intent; it can end up null when the extra is absent (see
	 * initViewAndData).
	 */
	private MenuEntity menu = new MenuEntity();

	/**
	 * Menu opened by message 94 with the page's parameters; when null, a plain web view is opened
	 * instead.
	 */
	MenuEntity injectMenu = null;

	NativeWebViewMapProxy nativeMapProxy;

	/**
	 * Selects the message errorForward puts on the error screen.
	 */
	enum WebViewErrorType {
		SessionError, SSlError, NetworkError
	}

	/**
	 * @Description: webView页面加载、错误与链接跳转处理
	 * 
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showIndicator();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			AppLogger.log("WebViewErrorCode", errorCode + description);
			errorForward(WebViewErrorType.NetworkError);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			AppLogger.log("WebViewErrorCode", realm);
			errorForward(WebViewErrorType.NetworkError);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

			AppLogger.log("SSL", error.toString());
			if (Constants.modeType == ModeType.Test) {// 测试模式跳过ssl验证
				handler.proceed();
			} else {
				// 非测试模式，证书错误
				errorForward(WebViewErrorType.SSlError);
			}
		}

		// 对所有连接（涉及对外链接）发起的请求均做拦截处理，mailto和tel链接不处理
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// mailto and tel links fall through to return true, so the WebView neither loads them
			// nor re-sends them.
			if (!url.startsWith("mailto:") && !url.startsWith("tel:")) {
				// A link to a different host is handed off to the system; true stops the WebView
				// from loading it itself.
				if (openedOutside(ICBCWebViewForPortalTrade.this, url)) {
					return true;
				}
				// 处理其他URL，重新组装参数后统一发起请求
				if (url.indexOf("?") > 0) {
					// Splits at each '?' but reads only the first two pieces, so text after a
					// second '?' is not carried over; a URL starting with '?' skips this branch
					// because indexOf returns 0.
					String[] urlAndParams = url.split("\\?", -1);
					actionUrl = urlAndParams[0];
					ParamMap<String, String> paramMap = ParamUtils.parseParams(urlAndParams[1]);
					// NativeFlag is always present afterwards, so a link with a query string is
					// always re-sent as a POST; for example, "a.do?x=1" posts x=1 plus
					// NativeFlag=0 to "a.do".
					if (paramMap.containsKey("NativeFlag")) {
						if ("1".equals(paramMap.get("NativeFlag"))) {
							paramMap.remove("NativeFlag");
							paramMap.put("NativeFlag", "1");
						}
						else {
							paramMap.put("NativeFlag", "0");
						}
					}
					else {
						paramMap.put("NativeFlag", "0");
					}
					if (paramMap.containsKey("backAnim")) {
						paramMap.remove("backAnim");
					}
					String param = ParamUtils.buildParams(paramMap);
					actionUrl = actionUrl + "?" + param;
				}
				else {
					actionUrl = url;
				}
				// An empty parameter string makes webViewSendRequest load actionUrl as a GET with
				// the rebuilt query string attached.
				webViewSendRequest("");
			}
			return true;
		}

	};
	/**
	 * Receives requests from the chrome client, the Native proxy and RequestService on the main
	 * thread, keyed by msg.what.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 96) {
				hideIndicator();
			}
			else if (msg.what == 97) { // 显示加载等待
				showIndicator();
			}
			else if (msg.what == 98) { // 清除缓存
				mWebView.clearCache(true);
			}
			else if (msg.what == 91) { // 后退
				mWebView.goBack();
			}
			else if (msg.what == 92) {
				// For message 92, obj must be a MenuEntity, and for 93 and 94 a String; a wrong
				// type throws ClassCastException here.
				MenuEntity menu = (MenuEntity) msg.obj;
				thisActivity.navigationService.openMenu(menu);
			}
			else if (msg.what == 93) { // ukey签字
				String signData = (String) msg.obj;
				ukeyService.ukeySign(signData, ukeySignResultHandler);
			}
			else if (msg.what == 94) {// 注入方法
				String param = (String) msg.obj;
				if (injectMenu == null) {
					thisActivity.navigationService.openWebView(null, param, false);
				}
				else {
					injectMenu.setParam(param);
					thisActivity.navigationService.openMenu(injectMenu);
				}
			}
			else if (msg.what == 89) { // 第三方支付回退处理
				// Message 89 carries a JSON object whose fields become the session parameters; the
				// Handler passed along does not override handleMessage.
				HashMap<String, String> params = JSONObject.parseObject((String) msg.obj, new TypeReference<HashMap<String, String>>() {
				});
				Handler handler = new Handler();
				loginService.establishSession(RELOGINTYPE.PAYMENTPLATFORMBACK, params, handler);
			}
			else if (msg.what == 90) {// 扫描二维码
				HashMap<String, String> resultMap = (HashMap<String, String>) msg.obj;
				jumpToScanQRCode(resultMap);
			}
			else {
				// Every other code lands here, including the what-0 messages from
				// RequestService.execute, whose obj is the rebuilt parameter string.
				webViewSendRequest((String) msg.obj);
			}
		};
	};
	/**
	 * Handler for the portal request proxy: an InjectType.Inject object injects the "params" map
	 * from the bundle, otherwise the indicator, cache and back codes behave as in handler.
	 */
	private Handler portalHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null && msg.obj instanceof InjectType) {
				InjectType injectType = (InjectType) msg.obj;
				switch (injectType) {
				case Inject:
					Bundle bundle = msg.getData();
					HashMap<String, String> param = (HashMap<String, String>) bundle.get("params");
					thisActivity.injectToAppService.inject(param);
					break;
				default:
					break;
				}
			}
			else {
				if (msg.what == 96) {
					hideIndicator();
				}
				else if (msg.what == 97) {// 显示加载等待
					showIndicator();
				}
				else if (msg.what == 98) {// 清除缓存
					mWebView.clearCache(true);
				}
				else if (msg.what == 91) { // 后退
					mWebView.goBack();
				}
			}
		};
	};

	/**
	 * Passed to the map proxy; it handles no messages beyond the base class.
	 */
	private Handler mapHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		};
	};

	/**
	 * @Title: errorForward
	 * @Description: 错误跳转,弹出错误界面
	 * @param errorType
	 */
	final void errorForward(WebViewErrorType errorType) {
		// All cases share the same error code and differ only in the message; the screen finishes
		// afterwards, so Back does not return to the failed page.
		Intent intent = new Intent(this, ErrorActivity.class);
		if (errorType == WebViewErrorType.SessionError) {
			intent.putExtra("errorCode", getString(R.string.portal_failed));
			intent.putExtra("errorMessage", getString(R.string.session_failed_msg));
		}
		else if (errorType == WebViewErrorType.SSlError) {
			intent.putExtra("errorCode", getString(R.string.portal_failed));
			intent.putExtra("errorMessage", getString(R.string.ssl_failed_msg));
		}
		else if (errorType == WebViewErrorType.NetworkError) {
			intent.putExtra("errorCode", getString(R.string.portal_failed));
			intent.putExtra("errorMessage", getString(R.string.network_failed_msg));
		}
		else { // 其他未定义的错误
			intent.putExtra("errorCode", getString(R.string.portal_failed));
			intent.putExtra("errorMessage", getString(R.string.network_failed_msg));
		}
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	/**
	 * @Title: hideIndicator
	 * @Description: 隐藏等待
	 */
	final void hideIndicator() {
		// The push monitor is stopped while the indicator shows and restarted when it hides.
		PushServiceHelper.startMonitor(getApplicationContext());
		mLoadingIndicator.setVisibility(View.GONE);
	}

	private void initViewAndData() {
		// 获取传入的菜单对象(如果有的话)
		try {
			// A missing extra yields null rather than an exception, so menu may be null; the
			// NullPointerException from getShowTabbar then reaches the catch below, which still
			// shows the tab bar.
			menu = (MenuEntity) getIntent().getSerializableExtra("menu");
		}
		catch (Exception e) {
			// 表示没有传递该内容
			menu = new MenuEntity();
		}
		try {
			if (!"false".equals(menu.getShowTabbar())) {
				initTabbar();
			}
		}
		catch (Exception e) {
			initTabbar();
			AppLogger.logError(e);
		}
		mWebView = (ICBCCustomWebView) findViewById(R.id.WebViewCore);
		mLoadingIndicator = (LinearLayout) findViewById(R.id.LoadingIndicator);
		ICBCWebChromeClient mWebChromeClient = new ICBCWebChromeClient(this, this.handler);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(this.webViewClient);
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		String orig = mWebSettings.getUserAgentString();
		mWebSettings.setUserAgentString(Constants.bsUserAgent + " 1.0.1.5 fullversion:" + DeviceInfo.getFullVersion() + " " + orig); // 重新设置useragent头
		NativeWebViewCommonProxy nativeProxy = new NativeWebViewCommonProxy(this, this.handler);
		WebViewRequestService webRequest = new WebViewRequestService(this.handler);
		NativeWebViewPortalRequestProxy portalProxy = new NativeWebViewPortalRequestProxy(this, mWebView, this.portalHandler);

		// With null arguments both bridge methods fail their null checks and return without doing
		// anything.
		webRequest.execute(null, null);
		webRequest.executeToExternal(null, null);

		NativeWebViewDatePickerProxy datePickerProxy = new NativeWebViewDatePickerProxy(thisActivity, mWebView);
		nativeMapProxy = new NativeWebViewMapProxy(this, mWebView, this.mapHandler);
		// Each object is exposed to page script under the given name; only its
		// @JavascriptInterface methods are callable.
		mWebView.addJavascriptInterface(nativeMapProxy, "NativeMap");
		// 将本地服务绑定为JS对象，供页面调用
		mWebView.addJavascriptInterface(webRequest, "RequestService");
		mWebView.addJavascriptInterface(nativeProxy, "Native");
		mWebView.addJavascriptInterface(portalProxy, "PortalRequestService");
		mWebView.addJavascriptInterface(datePickerProxy, "androidNativeProxy");
	}

	/**
	 * @Title: jumpToScanQRCode
	 * @Description: 跳转到扫描二维码页面
	 * @param param
	 */
	final void jumpToScanQRCode(HashMap<String, String> param) {
		Intent intent = new Intent(thisActivity, QRCodeScanForWebViewActivity.class);
		intent.putExtra("param", param);
		// Request code 1002 is matched in onActivityResult to deliver the scan result back to the
		// page.
		startActivityForResult(intent, 1002);
	}

	/**
	 * @Title: showIndicator
	 * @Description: 显示等待
	 */
	final void showIndicator() {
		PushServiceHelper.stopMonitor(getApplicationContext());
		mLoadingIndicator.setVisibility(View.VISIBLE);
	}

	/**
	 * @Title: startFirstRequest
	 * @Description: 开始第一次请求，失败时关闭界面
	 */
	private void startFirstRequest() {
		try {
			// A missing bundle or request throws here and closes the screen instead of showing a
			// blank page.
			Bundle bundle = getIntent().getBundleExtra("bundle");
			String request = bundle.getString("request");
			actionUrl = bundle.getString("actionUrl");
			injectMenu = (MenuEntity) bundle.getSerializable("injectMenu");
			ParamMap<String, String> param = ParamUtils.parseParams(request);
			request = ParamUtils.buildParams(param);
			webViewSendRequest(request);
		}
		catch (Exception e) {
			thisActivity.finish();
		}
	}

	/** 外部站点交由系统浏览器打开：链接的主机不是银行服务器时返回true */
	static boolean openedOutside(BaseActivity activity, String url) {
		// A URL with no host, such as a relative path, stays in the WebView, as does one whose
		// host equals the secure WAP host, compared case-insensitively.
		String host = Uri.parse(url).getHost();
		if (host == null || host.equalsIgnoreCase(Uri.parse(Constants.secureWapUrl).getHost())) {
			return false;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (Exception e) {
			// If no app can open the link, the error is logged but true is still returned, so the
			// link opens nowhere.
			AppLogger.logError(e);
		}
		return true;
	}

	/**
	 * @Title: webViewSendRequest
	 * @Description: 从webView发起请求，有参数时使用POST方法
	 * @param param
	 */
	final void webViewSendRequest(String param) {
		// Any URL containing "http" anywhere counts as complete; "/trade.do" becomes secureWapUrl
		// + "/trade.do".
		if (actionUrl.indexOf("http") < 0) {// 非完整路径时补全服务器地址
			actionUrl = Constants.secureWapUrl + actionUrl;
		}
		// param must not be null, since replaceAll would throw.
		param = param.replaceAll("[\\r\\n\\t]+", "");
		AppLogger.log("actionUrl", actionUrl + param);
		if ("".equals(param)) {
			mWebView.loadUrl(actionUrl);
		}
		else {
			mWebView.postUrl(actionUrl, EncodingUtils.getBytes(param, "UTF-8"));
		}
	}

	/**
	 * 返回Web视图
	 * 
	 * @return
	 */
	public WebView getWebView() {
		return this.mWebView;
	}

	/**
	 * A resultCode of 0 submits the signed form in the page; the form name, parameters and
	 * signature are passed through escapeJsString before being placed in single-quoted JS
	 * literals. Any other code shows the result message in a dialog.
	 */
	Handler ukeySignResultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			UKeySignResult uKeySignResult = (UKeySignResult) bundle.get("UKeySignResult");
			HashMap<String, String> infoMap = (HashMap<String, String>) bundle.get("infoMap");
			String formName = "";
			String submitParam = "";
			if (uKeySignResult.getResultCode() == 0) {
				formName = ICBCWebView.escapeJsString(infoMap.get("formName"));
				submitParam = ICBCWebView.escapeJsString(infoMap.get("submitParam"));
				mWebView.loadUrl("javascript:UKeyConfirmFormSubmit({'attachData':['" + formName + "','" + submitParam + "','" + ICBCWebView.escapeJsString(uKeySignResult.getSignString()) + "']});");
			}
			else {
				ICBCDialog.createAlertDialog(thisActivity, uKeySignResult.getResultMsg()).show();
			}
		};
	};

	// 短信监听回调，自动填充验证码
	private Handler smsMonitorhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				String smstext = (String) msg.obj;
				if (smstext != null) {
					// 转义后再拼入JS字符串
					smstext = smstext.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
				}
				mWebView.loadUrl("javascript:ICBCAutoFillSMSVerifyCodeTools.handleSMS({'smsText':'" + smstext + "'});");
			}
			catch (Exception e) {
				AppLogger.logError(e);
			}
		};
	};

	/**
	 * @Description: 该类暴露了基本的WebView与本地环节通信的基本服务
	 * 
	 */
	class WebViewRequestService {
		Handler handler;

		public WebViewRequestService(Handler handler) {
			this.handler = handler;
		}

		/**
		 * @Title: execute
		 * @Description: 整理参数后交由handler发起请求
		 */
		@JavascriptInterface
		public void execute(String url, String param) {
			// Either argument being null makes the call do nothing.
			boolean flag = true;
			if (url == null) {
				flag = false;
			}
			if (param == null) {
				flag = false;
			}
			if (flag) {
				actionUrl = url;
				ParamMap<String, String> paramMap = ParamUtils.parseParams(param);
				if (paramMap.containsKey("NativeFlag")) {

					paramMap.remove("NativeFlag");
					// NativeFlag is forced to "0" whatever the page sent, so the built string is
					// never empty and the request is always posted.
					paramMap.put("NativeFlag", "0");
				}
				else {
					paramMap.put("NativeFlag", "0");
				}
				if (paramMap.containsKey("backAnim")) {
					paramMap.remove("backAnim");
				}
				// obtain() leaves what at 0, so handler treats the message as a request to send.
				Message msg = Message.obtain();
				msg.obj = ParamUtils.buildParams(paramMap);
				handler.sendMessage(msg);
			}
		}

		/**
		 * @Title: executeToExternal
		 * @Description: 执行快速到外部链接,交由app外部激活相应的activity处理
		 * @param url
		 * @param closeFlag
		 */
		@JavascriptInterface
		public void executeToExternal(String url, String closeFlag) {
			boolean flag = true;
			if (url == null) {
				flag = false;
			}
			if (closeFlag == null) {
				flag = false;
			}
			if (flag) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// Throws if no app handles the URI; closeFlag "true" also closes this screen after
				// handing off.
				startActivity(intent);
				if ("true".equals(closeFlag)) {
					finish();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case 2000:
			if (resultCode == RESULT_OK && resultCode == RESULT_OK) {
				try {
					PhotoUploadHelper.handleImageResult(thisActivity, intent);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2001:
			if (resultCode == RESULT_OK && resultCode == RESULT_OK) {
				try {
					PhotoUploadHelper.handleImageResult(thisActivity, intent);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 1002: //扫描二维码回调
			if (resultCode == RESULT_OK && resultCode == RESULT_OK) {
				try {
					HashMap<String, String> resultMap = (HashMap<String, String>) intent.getSerializableExtra("param");
					// URL-encoding keeps the result from breaking out of the single-quoted JS
					// literal.
					String result = URLEncoder.encode(resultMap.get("scanQRCodeResult"), "UTF-8");
					String callBackFuncName = resultMap.get("callBackFuncName");
					// The callback name is run as script, so only dotted identifiers are accepted;
					// "app.cb_1" passes, and "alert(1)" is only logged.
					if (isScriptFunctionName(callBackFuncName)) {
						mWebView.loadUrl("javascript:" + callBackFuncName + "({'scanQRCodeResult':'" + result + "'});");
					}
					else {
						AppLogger.log("callBackFuncName", String.valueOf(callBackFuncName));
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	static boolean isScriptFunctionName(String name) {
		// Each dot-separated part must start with a letter, '_' or '$'; "1a" and "a..b" fail, as
		// does null.
		return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = R.layout.web_view_noanim;

		setContentView(layoutId);
		// Must come first: it sets menu and mWebView, which the service setup and first request
		// below use.
		initViewAndData(); // 基本界面参数初始化
		initSpecailCardService(); // 电子钱包初始化
		// 短信监听
		this.initSMSMonitorService(this.smsMonitorhandler);
		if (ICBCAllMenuService.isEwallet5(menu)) {
			specailCardService.startInitUtils();
		}
		if (ICBCAllMenuService.isEwallet5Item(menu)) {
			specailCardService.startBluetoothSession();
		}
		if (ICBCAllMenuService.isEwallet1(menu)) {
			specailCardService.bindTsmServices();
		}
		specailCardService.setupNfcForeground();
		// Created before the first request, since message 93 uses ukeyService.
		this.ukeyService = new ICBCUKeyService(thisActivity); // ukey初始化
		// Runs last, so the WebView clients and JS bridges are attached before the page loads.
		startFirstRequest(); // 开始第一次请求
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ICBCAllMenuService.isEwallet5Item(menu)) {
			specailCardService.unregisterBluetoothReceiver();
		}
		if (this.smsMonitorService != null) {
			this.smsMonitorService.stopObserving();
		}
		if (nativeMapProxy != null) {
			nativeMapProxy.closeGPS();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back asks the page to handle it through returnButtonClick, but only when no load is in
		// progress; either way false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mLoadingIndicator.getVisibility() != View.VISIBLE) {
				mWebView.loadUrl("javascript:returnButtonClick()");
			}
		}
		else if (Constants.modeType == ModeType.Test && KeyEvent.KEYCODE_VOLUME_DOWN == keyCode && event.getRepeatCount() == 0) {
			// Test mode only: volume down passes the page's HTML to the page's alert1 function.
			mWebView.loadUrl("javascript:alert1(jQuery('html').html())");
			flag = true;
		}
		return flag;

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// NFC intents delivered while the screen is on top go to the card service.
		specailCardService.resolveNfcIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		specailCardService.disableNfcForeground();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Resumes the Bluetooth session stopped in onStop for this menu type.
		if (ICBCAllMenuService.isEwallet5Item(menu)) {
			specailCardService.restartBluetoothSession();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		specailCardService.enableNfcForeground();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the setup done in onCreate and onRestart for the same menu checks.
		if (ICBCAllMenuService.isEwallet5(menu)) {
			specailCardService.unregisterInitUtils();
		}
		if (ICBCAllMenuService.isEwallet5Item(menu)) {
			specailCardService.unregisterBluetoothReceiverAgain();
		}
	}
}
