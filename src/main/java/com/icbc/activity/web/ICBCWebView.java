/*
 * Hosts a page flow in a WebView. On create it reads the menu and request parameters from the
 * launching intent. It then configures the WebView with JavaScript on, a prefixed user agent and
 * five JavaScript bridge objects, and loads the first page from the configured JSP URL. Pages and
 * bridges call back through Handlers created on the main thread, whose message codes drive the
 * loading indicator, navigation, QR scanning, UKey signing and session re-establishment. Each load
 * goes through webViewSendRequest, which reads the shared actionUrl field that its callers set
 * first. Lifecycle callbacks start and stop the card, NFC, Bluetooth, SMS and GPS services
 * according to the menu type.
 */
package com.icbc.activity.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import com.icbc.application.SessionInfo;
import com.icbc.directbank.R;
import com.icbc.util.AppLogger;
import com.icbc.util.DeviceInfo;
import com.icbc.util.ParamMap;
import com.icbc.util.ParamUtils;
import com.icbc.pojo.MenuEntity;
import com.icbc.pojo.UKeySignResult;
import com.icbc.service.ICBCAllMenuService;
import com.icbc.service.ICBCInjectToAppService.InjectType;
import com.icbc.service.ICBCLoginService;
import com.icbc.service.PhotoUploadHelper;
import com.icbc.service.PushServiceHelper;
import com.icbc.usbkey.ICBCUKeyService;
import com.icbc.view.ICBCCustomWebView;
import com.icbc.view.ICBCDialog;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

/**
 * WebView模块的入口.
 */
public class ICBCWebView extends BaseActivity {
	/**
	 * Bound in initViewAndData; handlers and callbacks that touch it rely on onCreate having run
	 * first.
	 */
	ICBCCustomWebView mWebView;
	/**
	 * Target of the next load. It is overwritten by startFirstRequest, the bridge's execute and
	 * in-page link navigation, and webViewSendRequest prefixes it with the secure base URL when it
	 * is relative.
	 */
	String actionUrl = "";
	private LinearLayout mLoadingIndicator;
	/**
	 * Replaced in initViewAndData by the intent's "menu" extra; the Ewallet checks in onCreate,
	 * onDestroy, onRestart and onStop all read it.
	 */
	private MenuEntity menu = new MenuEntity();
	/**
	 * Kept as a field so onDestroy can close GPS through the same proxy the page used.
	 */
	NativeWebViewMapProxy nativeMapProxy;

	/**
	 * Chooses which error code and message text errorForward puts on the error screen.
	 */
	public enum WebViewErrorType {
		/**
		 * Session失效
		 */
		SessionError,
		/**
		 * Https证书失效
		 */
		SSlError,
		/**
		 * 无网路
		 */
		NetworkError
	}

	/**
	 * Read from the "RequestType" extra. Inject sends the passed parameters almost as they are,
	 * while Normal, or no type at all, merges them with the session query string.
	 */
	public enum WebViewRequestType {
		/**
		 * 直接使用传入的参数发送请求
		 */
		Inject,
		/** 正常模式 */
		Normal,
	}

	public WebView getWebView() {
		return mWebView;
	}

	/**
	 * Only RESULT_OK results are handled. Codes 2000 and 2001 both hand the picked image to
	 * PhotoUploadHelper, and 1002 returns a QR scan to the page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2000:// 处理图片结果
				try {
					PhotoUploadHelper.handleImageResult(thisActivity, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2001:// 处理图片结果
				try {
					PhotoUploadHelper.handleImageResult(thisActivity, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1002: // 处理扫描
				try {
					// The scanner sends back the "param" map that jumpToScanQRCode passed in; the
					// callback function name was supplied by the page.
					HashMap<String, String> hashMap = (HashMap<String, String>) data.getSerializableExtra("param");
					String scanQRCodeResult = hashMap.get("scanQRCodeResult");
					// URL-encoding turns quotes and spaces into percent escapes, so the value can
					// sit inside the single-quoted JS literal; for example a'b becomes a%27b.
					scanQRCodeResult = URLEncoder.encode(scanQRCodeResult, "UTF-8");
					String callBackFuncName = hashMap.get("callBackFuncName");
					mWebView.loadUrl("javascript:" + callBackFuncName + "({" + "'scanQRCodeResult':'" + scanQRCodeResult + "'" + "});");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Resources resources = this.getResources();
		Configuration config = resources.getConfiguration();
		// Landscape pauses push monitoring and portrait resumes it; any other orientation leaves
		// it unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横向
			PushServiceHelper.stopMonitor(getApplicationContext());
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			PushServiceHelper.startMonitor(getApplicationContext());
		}
	}

	/**
	 * initViewAndData must run first: it sets menu, which the Ewallet checks below read, and it
	 * registers the JS bridges before startFirstRequest loads the first page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_noanim);

		initViewAndData();
		// 特殊卡相关的服务
		initSpecailCardService();

		// webView内部初始 短信验证码辅助服务
		initSMSMonitorService(smsMonitorhandler);

		// 特殊卡相关的服务
		if (ICBCAllMenuService.isEwallet5(menu)) {
			specailCardService.startInitUtils();
		}
		if (ICBCAllMenuService.isEwallet5Item(menu)) {
			specailCardService.startBluetoothSession();
		}
		if (ICBCAllMenuService.isEwallet1(menu)) {
			specailCardService.bindTsmServices();
		}

		// NFC foreground setup runs for every menu type; onResume and onPause then enable and
		// disable it.
		specailCardService.setupNfcForeground();

		// 初始化UKey服务
		ukeyService = new ICBCUKeyService(thisActivity);

		// 处理请求
		startFirstRequest();
	}

	@Override
	protected void onDestroy() {
		// Teardown uses the same menu checks as onCreate to decide which card and Bluetooth
		// registrations to undo.
		super.onDestroy();

		// 特殊卡相关的服务
		if (ICBCAllMenuService.isEwallet5(menu)) {
			specailCardService.unregisterInitUtils();
		}
		if (ICBCAllMenuService.isEwallet5Item(menu)) {
			specailCardService.unregisterBluetoothReceiver();
		}

		// 短信监听服务解绑
		if (this.smsMonitorService != null)
			this.smsMonitorService.stopObserving();

		// 地图GPS关闭
		if (this.nativeMapProxy != null) {
			this.nativeMapProxy.closeGPS();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = false;
		Resources resources = this.getResources();
		Configuration config = resources.getConfiguration();

		// A non-repeated back press is passed to the page's returnButtonClick only while no load
		// is showing and the screen is not landscape. rtn stays false for back, so the key is
		// never reported as consumed here.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (mLoadingIndicator.getVisibility() != View.VISIBLE && config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
				mWebView.loadUrl("javascript:returnButtonClick()");
			}
		} else if (Constants.modeType == ModeType.Test && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && (event.getRepeatCount() == 0)) {
			// Test Mode 下调用页面的alert1显示当前页面HTML
			mWebView.loadUrl("javascript:alert1(jQuery('html').html())");
			// Volume-down is consumed only in test mode, where it asks the page to alert its HTML.
			rtn = true;
		}
		return rtn;
	}

	/**
	 * Hands new intents to the card service for NFC handling. setIntent is not called, so
	 * getIntent still returns the launch intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		specailCardService.resolveNfcIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();

		specailCardService.disableNfcForeground();
	}

	/**
	 * Paired with onStop: the Bluetooth receiver removed there is restored here for Ewallet5 item
	 * menus.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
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
		if (ICBCAllMenuService.isEwallet5Item(menu)) {
			specailCardService.unregisterBluetoothReceiverAgain();
		}
	}

	/**
	 * Asks the loaded page to load more content.
	 */
	public void shakeToLoadMore() {
		mWebView.loadUrl("javascript:ICBCPageTools.shakeToLoadMore()");
	}

	/**
	 * Unknown types fall back to the network-failure texts. The activity always finishes after
	 * starting the error screen, so the page session is not kept.
	 */
	final void errorForward(WebViewErrorType type) {
		Intent intent = new Intent(this, ErrorActivity.class);
		if (type == WebViewErrorType.SessionError) {
			intent.putExtra("errorCode", getString(R.string.session_failed));
			intent.putExtra("errorMessage", getString(R.string.session_failed_msg));
		} else if (type == WebViewErrorType.SSlError) {
			intent.putExtra("errorCode", getString(R.string.ssl_failed));
			intent.putExtra("errorMessage", getString(R.string.ssl_failed_msg));
		} else if (type == WebViewErrorType.NetworkError) {
			intent.putExtra("errorCode", getString(R.string.network_failed));
			intent.putExtra("errorMessage", getString(R.string.network_failed_msg));
		} else {
			// 定义外错误
			intent.putExtra("errorCode", getString(R.string.network_failed));
			intent.putExtra("errorMessage", getString(R.string.network_failed_msg));
		}
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		finish();
	}

	/**
	 * Reverses showIndicator. Push monitoring is paused while the indicator is visible and resumed
	 * here.
	 */
	final void hideIndicator() {
		PushServiceHelper.startMonitor(getApplicationContext());
		mLoadingIndicator.setVisibility(View.GONE);
	}

	/**
	 * 此方法要在setContentView之后进行调用，
	 * 依赖变量： <br/>
	 * <b>mWebView</b> <br/>
	 * Client: <br/>
	 * <b>webViewClient</b> <br/>
	 * <b>webChromeClient</b> <br/>
	 */
	private void initViewAndData() {
		// If reading the extra throws, an empty MenuEntity is used instead.
		try {
			menu = (MenuEntity) this.getIntent().getSerializableExtra("menu");
		} catch (Exception ex) {
			menu = new MenuEntity();
		}
		try {
			// The tab bar is shown unless the menu says exactly "false"; any failure while
			// checking also shows it.
			if (!"false".equals(menu.getShowTabbar())) {
				initTabbar();
			}
		} catch (Exception ex) {
			initTabbar();
			AppLogger.log(ex);
		}
		// Web加载画面
		mLoadingIndicator = (LinearLayout) findViewById(R.id.LoadingIndicator);

		mWebView = (ICBCCustomWebView) findViewById(R.id.WebViewCore);
		// The chrome client gets the main handler, so events it forwards use the same message
		// codes as the bridges.
		final ICBCWebChromeClient webChromeClient = new ICBCWebChromeClient(this, handler);
		mWebView.setWebChromeClient(webChromeClient);

		// webViewClient is a field initializer, so it already exists when onCreate reaches this
		// line.
		mWebView.setWebViewClient(webViewClient);

		// 在UA前追加客户端标识及版本
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		String ua = setting.getUserAgentString();
		setting.setUserAgentString(Constants.bsUserAgent + " 1.0.1.5 fullversion:" + DeviceInfo.getFullVersion() + " " + ua);

		// 初始化ICBCWebView提供的服务
		final NativeWebViewCommonProxy nativeWebViewCommonProxy = new NativeWebViewCommonProxy(this, handler);
		WebViewRequestService webViewRequestService = new WebViewRequestService(this, handler);
		// The portal proxy gets portalHandler rather than handler, so its messages go through the
		// inject and indicator switch, never the default request path.
		NativeWebViewPortalRequestProxy webViewPortalRequestProxy = new NativeWebViewPortalRequestProxy(this, mWebView, portalHandler);
		webViewRequestService.execute(null, null);
		webViewRequestService.executeToExternal(null, null);

		final NativeWebViewDatePickerProxy nativeWebViewDatePickerProxy = new NativeWebViewDatePickerProxy(thisActivity, mWebView);

		nativeMapProxy = new NativeWebViewMapProxy(this, mWebView, mapHandler);

		// 注册为js的service
		mWebView.addJavascriptInterface(nativeMapProxy, "NativeMap");
		mWebView.addJavascriptInterface(webViewRequestService, "RequestService");

		mWebView.addJavascriptInterface(nativeWebViewCommonProxy, "Native");

		mWebView.addJavascriptInterface(webViewPortalRequestProxy, "PortalRequestService");

		mWebView.addJavascriptInterface(nativeWebViewDatePickerProxy, "androidNativeProxy");

	}

	/**
	 * 根据requestType类发送请求
	 */
	private void startFirstRequest() {
		// Expected to be a query string; in Inject mode it must be non-null because replaceAll is
		// called on it.
		String requestParams = this.getIntent().getStringExtra("param");
		actionUrl = this.getConfiguration().getJspReqUrl();
		WebViewRequestType requestType = (WebViewRequestType) this.getIntent().getSerializableExtra("RequestType");
		// In Inject mode only the literal text NativeFlag=0 is rewritten; for example
		// "a=1&NativeFlag=0" is sent as "a=1&NativeFlag=1".
		if (requestType != null && requestType == WebViewRequestType.Inject) {
			webViewSendRequest(requestParams.replaceAll("NativeFlag=0", "NativeFlag=1"));
		} else {
			String sessionParams = SessionInfo.getInstance().toQueryString();
			// A session query string of "0" is treated as no session and sends the user to the
			// error screen.
			if ("0".equals(sessionParams)) {
				errorForward(WebViewErrorType.SessionError);
			} else {
				ParamMap<String, String> tongbuParams = ParamUtils.parseParams(sessionParams + "&" + requestParams);
				if (tongbuParams.containsKey("NativeFlag")) {
					// NativeFlag is forced to "1" whatever the caller passed.
					tongbuParams.remove("NativeFlag");
					tongbuParams.put("NativeFlag", "1");
				} else {
					tongbuParams.put("NativeFlag", "1");
				}
				// shareLastUUID is added only when a cached tag exists and the caller did not
				// supply one.
				if (!"".equals(this.getConfiguration().getCachedTag()) && !tongbuParams.containsKey("shareLastUUID")) {
					tongbuParams.put("shareLastUUID", this.getConfiguration().getCachedTag());
				}
				String tongbuRequestParams = ParamUtils.buildParams(tongbuParams);
				webViewSendRequest(tongbuRequestParams);
			}

		}
	}

	/**
	 * 真正发送数据请求的方法，请注意：postParams 需要使用Post<br/>
	 * 依赖字段ICBCWebView.this.actionUrl<br/>
	 * 
	 * @param postParams
	 */
	final void webViewSendRequest(String postParams) {
		// Any URL containing "http" counts as absolute; otherwise the secure base is prefixed, so
		// "/x.jsp" becomes secureWapUrl + "/x.jsp". The field itself is rewritten, so later calls
		// do not prefix it twice.
		if (actionUrl.indexOf("http") < 0) {
			actionUrl = Constants.secureWapUrl + actionUrl;
		}
		// 过滤 postParams 特定的转义字符
		postParams = postParams.replaceAll("[\\r\\n\\t]+", "");
		AppLogger.log("actionUrl", actionUrl + postParams);
		// Empty parameters mean a GET of actionUrl, which may carry its own query string.
		// Otherwise the parameters are POSTed as a UTF-8 body.
		if ("".equals(postParams)) {
			mWebView.loadUrl(actionUrl);
		} else {
			mWebView.postUrl(actionUrl, EncodingUtils.getBytes(postParams, "UTF-8"));
		}
	}

	// ///////////////////////////////////服务////////////////////////////////////////////////////
	/**
	 * js 可注册的request service
	 */
	static class WebViewRequestService {
		private final ICBCWebView activity;
		Handler handler;

		/**
		 * A call where either argument is null is ignored.
		 */
		@JavascriptInterface
		public void execute(String actionUrl, String postParams) {
			if (actionUrl == null || postParams == null)
				return;
			this.activity.actionUrl = actionUrl;
			ParamMap<String, String> paramMap = ParamUtils.parseParams(postParams);
			// NativeFlag stays "1" only when the page passes exactly "1"; any other value, or no
			// flag, becomes "0", so "NativeFlag=yes" is sent as 0.
			if (paramMap.containsKey("NativeFlag")) {
				if ("1".equals(paramMap.get("NativeFlag"))) {
					paramMap.remove("NativeFlag");
					paramMap.put("NativeFlag", "1");
				} else {
					paramMap.put("NativeFlag", "0");
				}
			} else {
				paramMap.put("NativeFlag", "0");
			}
			if (paramMap.containsKey("backAnim")) {
				paramMap.remove("backAnim");
			}
			// msg.what stays 0, which matches no case in the handler, so the default branch POSTs
			// msg.obj.
			Message msg = Message.obtain();
			msg.obj = ParamUtils.buildParams(paramMap);
			handler.sendMessage(msg);
		}

		/**
		 * Opens actionUrl as a browsable VIEW intent; closeCurrent "true" also finishes this
		 * activity.
		 */
		@JavascriptInterface
		public void executeToExternal(String actionUrl, String closeCurrent) {
			if (actionUrl == null || closeCurrent == null)
				return;
			Uri uri = Uri.parse(actionUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			activity.startActivity(intent);
			if ("true".equals(closeCurrent))
				activity.finish();
		}

		public WebViewRequestService(final ICBCWebView activity, Handler handler) {
			this.activity = activity;
			this.handler = handler;
		}
	}

	// ///////////////////////////////////内部默认事件处理////////////////////////////////////////////////////

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		// The indicator is shown on each page start; onPageFinished does not hide it, and hiding
		// waits for message 96 from the page side.
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showIndicator();
		}

		// Any reported load error ends the activity through the network error screen.
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			AppLogger.log("WebViewErrorCode", errorCode + description);
			errorForward(WebViewErrorType.NetworkError);
		}

		// Auth challenges are not answered, only logged, and are treated as a network error.
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			AppLogger.log("WebViewErrorCode", realm);
			errorForward(WebViewErrorType.NetworkError);
		}

		// Test mode continues past certificate errors; every other mode goes to the SSL error
		// screen.
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			if (Constants.modeType == ModeType.Test) {
				handler.proceed();
			} else {
				errorForward(WebViewErrorType.SSlError);
			}
		}

		// mailto: and tel: links skip this block, and true is still returned, so they are neither
		// loaded nor dispatched.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!url.startsWith("mailto:") && !url.startsWith("tel:")) {
				String currentUrl = view.getUrl();
				// currentHost is null before any page has loaded, so then every link that has a
				// host is opened externally.
				String currentHost = currentUrl == null ? null : Uri.parse(currentUrl).getHost();
				String targetHost = Uri.parse(url).getHost();
				if (targetHost != null && !targetHost.equalsIgnoreCase(currentHost)) {
					// 其他站点的页面交给外部应用打开
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						AppLogger.log(e);
					}
					return true;
				}
				// indexOf > 0 sends a URL that starts with "?" to the else branch. Only the text
				// between the first and second "?" is parsed as parameters.
				if (url.indexOf("?") > 0) {
					String[] urls = url.split("\\?", -1);
					actionUrl = urls[0];
					ParamMap<String, String> paramMap = ParamUtils.parseParams(urls[1]);
					if (paramMap.containsKey("NativeFlag")) {
						paramMap.remove("NativeFlag");
						paramMap.put("NativeFlag", "0");
					} else {
						paramMap.put("NativeFlag", "0");
					}
					if (paramMap.containsKey("backAnim")) {
						paramMap.remove("backAnim");
					}
					String postParams = ParamUtils.buildParams(paramMap);
					actionUrl = actionUrl + "?" + postParams;
				} else {
					actionUrl = url;
				}
				// Empty parameters make this a GET of the rebuilt URL; returning true stops the
				// WebView from also loading the original.
				webViewSendRequest("");
			}
			return true;
		}
	};

	private Handler handler = new Handler() {

		// Codes 89 to 93 and 96 to 98 have their own actions; every other what value is treated as
		// POST parameters for webViewSendRequest.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 96:// 隐藏LoadingIndicator
				hideIndicator();
				break;
			case 97:// 显示LoadingIndicator
				showIndicator();
				break;
			case 98:// 清理本地缓存
				mWebView.clearCache(true);
				break;
			case 89:
				// msg.obj is a JSON object string parsed into a string map; the bare Handler
				// passed to the login service does not act on anything it is sent.
				HashMap<String, String> loginInfo = JSONObject.parseObject((String) msg.obj, new TypeReference<HashMap<String, String>>() {
				});

				loginService.establishSession(ICBCLoginService.RELOGINTYPE.PAYMENTPLATFORMBACK, loginInfo, new Handler());
				break;
			case 90:
				@SuppressWarnings("unchecked")
				HashMap<String, String> hashMap = (HashMap<String, String>) msg.obj;
				jumpToScanQRCode(hashMap);
				break;

			case 91:
				// 跳转到上一页
				mWebView.goBack();
				break;
			case 92:
				MenuEntity menu = (MenuEntity) msg.obj;
				thisActivity.navigationService.openMenu(menu);
				break;
			case 93:
				String ukeySignParams = (String) msg.obj;
				ukeyService.ukeySign(ukeySignParams, ukeySignResultHandler);
				break;
			// Also reached by WebViewRequestService.execute, whose messages carry what = 0.
			default:
				webViewSendRequest((String) msg.obj);
				break;
			}
		}
	};

	/**
	 * 扫描二维码的Jump
	 * @param hashMap
	 */
	final void jumpToScanQRCode(HashMap<String, String> hashMap) {
		// The request code 1002 matches the scan branch of onActivityResult, which gets this same
		// map back.
		Intent i = new Intent(thisActivity, QRCodeScanForWebViewActivity.class);
		i.putExtra("param", hashMap);
		startActivityForResult(i, 1002);

	}

	// 地图代理使用的Handler
	@SuppressLint("HandlerLeak")
	private Handler mapHandler = new Handler() {
		// Only calls super, so messages from the map proxy cause no action.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	/**
	 * Expects a Bundle holding a UKeySignResult and the "infoMap" form data; result code 0 means
	 * the signature succeeded.
	 */
	Handler ukeySignResultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			UKeySignResult ukeySignResult = (UKeySignResult) b.get("UKeySignResult");
			@SuppressWarnings("unchecked")
			HashMap<String, String> infoMap = (HashMap<String, String>) b.get("infoMap");
			if (ukeySignResult.getResultCode() == 0) {
				// 成功
				String formName = escapeJsString(infoMap.get("formName"));
				String submitParam = escapeJsString(infoMap.get("submitParam"));
				String signString = escapeJsString(ukeySignResult.getSignString());
				mWebView.loadUrl("javascript:UKeyConfirmFormSubmit({'attachData':['" + formName + "','" + submitParam + "','" + signString + "']});");

			} else {
				// Any non-zero result code shows its message in an alert, and the form is not
				// submitted.
				ICBCDialog.createAlertDialog(thisActivity, ukeySignResult.getResultMsg()).show();
			}
		}

	};

	/**
	 * 转义字符串，避免破坏JS单引号字符串
	 */
	static String escapeJsString(String text) {
		// Null passes through, and concatenation then prints it as null. Backslashes are doubled
		// first so the escapes added afterwards are not doubled again; for example a'b\c becomes
		// a\'b\\c.
		if (text == null) {
			return null;
		}
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}

	/**
	 * 展示 加载图标
	 * 
	 */
	final void showIndicator() {
		// Pauses push monitoring while loading; hideIndicator resumes it.
		PushServiceHelper.stopMonitor(getApplicationContext());
		mLoadingIndicator.setVisibility(View.VISIBLE);
	}

	/**
	 * Given to initSMSMonitorService in onCreate; msg.obj carries the SMS text.
	 */
	private Handler smsMonitorhandler = new Handler() {
		public void handleMessage(Message msg) {
			// 将短信内容写入页面
			try {
				String smsText = (String) msg.obj;
				// 转义短信内容，避免破坏JS字符串
				if (smsText != null) {
					// Same escaping as escapeJsString; null text still reaches the page, as the
					// word null inside quotes.
					smsText = smsText.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
				}
				mWebView.loadUrl("javascript:ICBCAutoFillSMSVerifyCodeTools.handleSMS({'smsText':'" + smsText + "'});");
			} catch (Exception e) {
				AppLogger.log(e);
			}
		};
	};

	/**
	 * An InjectType in msg.obj takes priority over msg.what; only Inject is acted on, using the
	 * "params" map from the message data.
	 */
	private Handler portalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null && msg.obj instanceof InjectType) {
				InjectType injectType = (InjectType) msg.obj;
				switch (injectType) {
				case Inject:
					HashMap<String, String> paramMap = (HashMap<String, String>) msg.getData().get("params");
					thisActivity.injectToAppService.inject(paramMap);
					break;
				default:
					break;
				}
			} else {
				// Only 91 and 96 to 98 are acted on here; any other code, including a request
				// string, is ignored.
				switch (msg.what) {// 站位
				case 96:// 隐藏LoadingIndicator
					hideIndicator();
					break;
				case 97:// 显示LoadingIndicator
					showIndicator();
					break;
				case 98:// 清理本地缓存
					mWebView.clearCache(true);
					break;
				case 91:
					// 跳转到上一页
					mWebView.goBack();
				default:
					break;
				}
			}

		}
	};

}
