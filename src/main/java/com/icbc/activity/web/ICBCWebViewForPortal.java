/*
 * Shows a portal or merchant web page in a custom WebView inside an activity. onCreate reads the
 * launch intent's "bundle" extra, sets up the chrome client, the WebViewClient and four JavaScript
 * bridge objects, and then loads the start URL by GET or POSTs form data. Link taps go back
 * through webViewSendRequest. The loading indicator is shown on each page start and hidden by
 * handler message 96; showing it stops the push monitor and hiding it restarts it. Bridge objects
 * and the chrome client post Messages to the shared handler, which runs injection, login and
 * navigation commands on the main thread.
 */
package com.icbc.activity.web;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.icbc.activity.base.BaseActivity;
import com.icbc.application.Constants;
import com.icbc.directbank.R;
import com.icbc.util.ParamUtils;
import com.icbc.util.AppLogger;
import com.icbc.pojo.MenuEntity;
import com.icbc.service.PushServiceHelper;
import com.icbc.service.ICBCInjectToAppService;
import com.icbc.view.ICBCCustomWebView;
import com.icbc.view.ICBCDialog;

import java.util.HashMap;

/**
 * <p>Description: 商户相关Web页面展示 </p>
 */
public class ICBCWebViewForPortal extends BaseActivity {
	/**
	 * 请求方式
	 */
	public enum RequestType {
		/**
		 * initData tests only for get, so post or a missing value both take the POST path.
		 */
		get, post
	}

	/**
	 * Holds the current URL: set on each page start and each intercepted link, and read by both
	 * webViewSendRequest overloads.
	 */
	String actionUrl = "";
	private NativeWebViewCommonProxy androidNativeProxy;
	private PopupWindow errorPopupWindow;
	private boolean isMer;
	private LinearLayout mLoadingIndicator;

	ICBCCustomWebView mWebView;

	public MenuEntity merMenu;
	private NativeWebViewMapProxy nativeMapProxy;
	private NativeWebViewPortalRequestProxy portalWebViewRequestProxy;
	private RequestType requestMethod;

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			// The indicator is not hidden here; in this class only handler message 96 hides it.
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Keeps actionUrl matching the page now loading, so a later webViewSendRequest call
			// reloads that page.
			actionUrl = url;
			showIndicator();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Every load error reuses one popup with the generic network message.
			showErrorPannel(getString(R.string.network_failed_msg));
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			showErrorPannel(getString(R.string.network_failed_msg));
		}

		/**
		 * 测试环境下跳过证书校验，其他环境显示错误页。
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

			AppLogger.log("SSL", error.toString());

			if (Constants.modeType == Constants.ModeType.Test) {
				handler.proceed();
			} else {
				showErrorPannel(getString(com.icbc.directbank.R.string.ssl_failed_msg));

			}
		}

		/**
		 * 电话和邮箱链接不做处理，其他链接在当前页面中加载。
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true for every URL stops the WebView loading it itself. Mail and phone
			// links are consumed and do nothing, and all other links are loaded through
			// webViewSendRequest by GET.
			if (url.startsWith("mailto:") || url.startsWith("tel:")) {
			} else {
				actionUrl = url;
				webViewSendRequest();
			}

			return true;
		}
	};

	/**
	 * 页面消息Handler
	 */
	private Handler handler = new Handler() {
		// A message whose obj is an InjectType runs an injection or a login. Any other message is
		// dispatched on what: 97 shows and 96 hides the indicator, 91 goes back, 98 clears the
		// cache and 90 scans a QR code using obj as a parameter map.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Object obj = msg.obj;

			if ((obj != null) && (obj instanceof ICBCInjectToAppService.InjectType)) {
				switch ((ICBCInjectToAppService.InjectType) obj) {
				case Inject:
					HashMap<String, String> params = (HashMap<String, String>) msg.getData().get("params");
					thisActivity.injectToAppService.inject(params);
					break;
				default:
					break;
				
				case MobilelifeInjectLogin: // 【登录】
					{
						// Login is allowed only when merMenu's needLogin is "2" or "3". For
						// example, a value of "1" or a null merMenu shows the alert instead.
						if (merMenu == null || !("2".equals(merMenu.getNeedLogin()) || "3".equals(merMenu.getNeedLogin()))) {
							// 该商户不支持手机银行登录
							ICBCDialog dialog = ICBCDialog.createAlertDialog(thisActivity, "该商户暂不支持登录手机银行");
							dialog.show();
							break;
						}
						
						// merMenu itself is changed, so a later login message sees "3" and passes
						// the check. A clone with the callback URL and parameters is opened.
						merMenu.setNeedLogin("3");
						merMenu.setMerURL(msg.getData().getString("callBackURL"));
						merMenu.setParam(msg.getData().getString("callBackParams"));
						thisActivity.navigationService.openMenu((MenuEntity) merMenu.clone());
					}
					break;
				}
			} else {
				switch (msg.what) {
				case 97:
					showIndicator();
					break;

				case 96:
					hideIndicator();
					break;

				case 91:
					mWebView.goBack();
					break;
				case 98:
					mWebView.clearCache(true);
					break;
				case 90:
					WebPageResults.scanQRCode(thisActivity, (HashMap<String, String>) obj);
					break;
				}
			}
		}
	};

	/**
	 * 地图Handler
	 */
	private Handler mapHandler = new Handler() {
		// Messages from the map bridge reach this handler but are not acted on.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	final void hideIndicator() {
		// Pairs with showIndicator: the push monitor runs only while no page is loading.
		PushServiceHelper.startMonitor(this.getApplicationContext());
		mLoadingIndicator.setVisibility(View.GONE);
	}

	private void init() {
		Intent intent = getIntent();
		Bundle data = intent.getBundleExtra("bundle");
		// isMer selects how the back key behaves.
		isMer = data.getBoolean("isMer", false);
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		Bundle data = getIntent().getBundleExtra("bundle");
		actionUrl = data.getString("actionUrl");
		merMenu = (MenuEntity) data.getSerializable("merMenu");
		requestMethod = (RequestType) data.getSerializable("requestMethod");
		// GET formats the URL before loading it. Otherwise the "postData" map is sent as the body.
		if (requestMethod == RequestType.get) {
			actionUrl = ParamUtils.formatUrl(actionUrl);
			webViewSendRequest();
		} else {
			webViewSendRequest((HashMap<String, String>) data.getSerializable("postData"));
		}
	}

	/**
	 * Must run before initData, because both request methods use mWebView and mLoadingIndicator.
	 */
	private void initView() {
		mWebView = (ICBCCustomWebView) findViewById(R.id.WebViewCore);
		mLoadingIndicator = (LinearLayout) findViewById(R.id.LoadingIndicator);

		ICBCWebChromeClient webChromeClient = new ICBCWebChromeClient(this, handler);
		mWebView.setWebChromeClient(webChromeClient);
		mWebView.setWebViewClient(webViewClient);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		String defaultAgentAgent = webSettings.getUserAgentString();// 获取默认的代理
		// Prefixes the default user agent so the server can tell this portal client apart.
		webSettings.setUserAgentString(Constants.bsPortalUserAgent + " 1.0.1.5 " + defaultAgentAgent);// 追加字段，更新代理

		// 初始化中间层类
		androidNativeProxy = new NativeWebViewCommonProxy(this, handler);
		nativeMapProxy = new NativeWebViewMapProxy(this, mWebView, mapHandler);
		portalWebViewRequestProxy = new NativeWebViewPortalRequestProxy(this, mWebView, handler);
		NativeWebViewDatePickerProxy datePickerProxy = new NativeWebViewDatePickerProxy(thisActivity, mWebView);

		// 注册中间层类
		mWebView.addJavascriptInterface(nativeMapProxy, "NativeMap");
		mWebView.addJavascriptInterface(androidNativeProxy, "Native");
		mWebView.addJavascriptInterface(portalWebViewRequestProxy, "PortalRequestService");
		mWebView.addJavascriptInterface(datePickerProxy, "DatePickerRequestService");
	}

	final void showErrorPannel(String errorMessage) {
		try {
			ViewGroup vg = (ViewGroup) thisActivity.findViewById(android.R.id.content);
			View rootView = vg.getChildAt(0);

			// The popup is built once on the first error, with its height taken from the root
			// view's measured height. Later calls only replace its text, so the newest message is
			// shown.
			if (errorPopupWindow == null) {
				LinearLayout layout = (LinearLayout) inflateView(R.layout.view_error);
				AQuery query = new AQuery(layout);
				query.id(R.id.infoTextView).text(errorMessage);
				query.id(R.id.returnButton).clicked(new View.OnClickListener() {
					public void onClick(View v) {
						thisActivity.finish();
					}
				});
				errorPopupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, rootView.getMeasuredHeight(),
						true);
				errorPopupWindow.setOutsideTouchable(true);
			}
			new AQuery(errorPopupWindow.getContentView()).id(R.id.infoTextView).text(errorMessage);

			Rect frame = new Rect();
			thisActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// Offsetting by frame.top places the popup just below the status bar.
			errorPopupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, 0, frame.top);

		} catch (Exception e) {
		}
	}

	final void showIndicator() {
		PushServiceHelper.stopMonitor(this.getApplicationContext());
		mLoadingIndicator.setVisibility(View.VISIBLE);
	}

	final void webViewSendRequest() {
		AppLogger.log(actionUrl);

		mWebView.loadUrl(actionUrl);
	}

	private void webViewSendRequest(HashMap<String, String> postData) {
		// Shows the indicator directly without stopping the push monitor. onPageStarted later
		// calls showIndicator.
		mLoadingIndicator.setVisibility(View.VISIBLE);
		//去除请求参数中的空白字符
		String postBody = ParamUtils.buildParams(postData).replaceAll("[\\r\\n\\t\\s]+", "");
		AppLogger.log(actionUrl);
		AppLogger.log(postBody);

		mWebView.postUrl(actionUrl, postBody.getBytes());
	}

	public WebView getWebView() {
		return mWebView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands every activity result, with the WebView, to WebPageResults so the page can receive
		// it.
		WebPageResults.deliver(this, mWebView, requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: init reads isMer, initView creates the views and bridges, and only then
		// does initData start a load.
		this.setContentView(R.layout.web_view_portal);
		init();
		initTabbar();
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates started through the map bridge.
		nativeMapProxy.closeGPS();
	}

	// 监控/拦截/屏蔽系统按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断返回键
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// The back key does nothing here while a page is loading.
			if (mLoadingIndicator.getVisibility() == View.VISIBLE) {
				return false;
			}

			// 商户页面按网页历史回退，否则交给页面处理
			if (isMer) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					this.finish();
				}
			} else {
				// Non-merchant pages handle back themselves through their returnButtonClick script
				// function.
				mWebView.loadUrl("javascript:returnButtonClick()");
			}
			return false;
		}
		
		// 测试环境下输出页面内容
		if (Constants.modeType == Constants.ModeType.Test) {
			// In Test mode, pressing volume down shows the page's body HTML through the page's
			// alert1 function.
			if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (event.getRepeatCount() == 0)) {
				mWebView.loadUrl("javascript:alert1(jQuery('body').html())");
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the intent so initData reads the new extras. isMer is not read again, because
		// init is not called.
		setIntent(intent);
		initData();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
