package com.icbc.activity.web;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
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

import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.common.ErrorActivity;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ModeType;
import com.icbc.directbank.R;
import com.icbc.util.AppLogger;
import com.icbc.util.DeviceInfo;
import com.icbc.util.ParamUtils;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.pojo.UKeySignResult;
import com.icbc.service.HttpCallback;
import com.icbc.service.ICBCInjectToAppService.InjectType;
import com.icbc.service.TransactionService;
import com.icbc.usbkey.ICBCUKeyService;
import com.icbc.view.ICBCCustomWebView;
import com.icbc.view.ICBCDialog;
import com.icbc.view.ICBCDialog.ProgressDialogType;

import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

public class ICBCWebViewForB2C extends BaseActivity {
  ICBCCustomWebView mWebView;
  private String startB2CType;
  /**
   * Read only in onKeyDown, to decide whether back is ignored.
   */
  private LinearLayout mLoadingIndicator;
  /**
   * Created in initWebView, so showIndicator, hideIndicator and errorForward must not run before
   * it.
   */
  private Dialog mProgressDialog;
  /**
   * Set by checkB2CData according to startB2CType.
   */
  private String startB2CURL;
  /**
   * Assigned only once validation passes; startB2CTransaction adds logonInfoXMLIn before the post.
   */
  HashMap<String, String> startB2CParams;

  public enum WebViewErrorType {
    B2CNetworkError
  }

  /**
   * Given to the chrome client and the Native proxy in initWebView, and dispatches on msg.what;
   * codes not listed are ignored.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(final Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 97:
          showIndicator();
          break;
        case 96:
          hideIndicator();
          break;
        case 90:
          WebPageResults.scanQRCode(thisActivity, (HashMap<String, String>) msg.obj);
          break;
        case 93: // UKEY sign
          // msg.obj holds the text to sign; the outcome arrives on ukeySignResultHandler, not
          // here.
          String p7sign = (String) msg.obj;
          ukeyService.ukeySign(p7sign, ukeySignResultHandler);
          break;
      }
    }
  };

  /**
   * Reads the signing outcome from the message Bundle. Result code 0 sends form name, submit
   * parameter and signature to the page's UKeyConfirmFormSubmit; any other code shows the result
   * message in an alert.
   */
  Handler ukeySignResultHandler = new Handler() {
    @Override
    public void handleMessage(final Message msg) {
      Bundle bundle = msg.getData();
      UKeySignResult ukeySignResult = (UKeySignResult) bundle.get("UKeySignResult");
      @SuppressWarnings("unchecked")
      HashMap<String, String> infoMap = (HashMap<String, String>) bundle.get("infoMap");
      if (ukeySignResult.getResultCode() == 0) {
        String formName = infoMap.get("formName");
        String submitParam = infoMap.get("submitParam");
        // Each value goes through String.valueOf, so a null becomes the text null, then through
        // escapeForJs, so a quote in it cannot end the single-quoted JS literal.
        String js = "javascript:UKeyConfirmFormSubmit({'attachData':['" + escapeForJs(String.valueOf(formName))
            + "','" + escapeForJs(String.valueOf(submitParam)) + "','"
            + escapeForJs(String.valueOf(ukeySignResult.getSignString())) + "']});";
        mWebView.loadUrl(js);
      }
      else {
        ICBCDialog.createAlertDialog(thisActivity, ukeySignResult.getResultMsg()).show();
      }
    }
  };

  private WebViewClient webViewClient = new WebViewClient() {
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
      // Returning true consumes mailto: and tel: links so they do not load; every other URL
      // returns false and loads in this WebView.
      if (url.startsWith("mailto:")) {
        return true;
      }
      if (url.startsWith("tel:")) {
        return true;
      }
      return false;
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // Every page start shows the dialog; it is hidden again only through message 96.
      showIndicator();
    }

    @Override
    public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host,
        final String realm) {
      // The auth challenge is never answered; the realm is logged and the activity leaves for the
      // error screen.
      AppLogger.log("WebViewErrorCode", realm);
      errorForward(WebViewErrorType.B2CNetworkError);
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description,
        final String failingUrl) {
      AppLogger.log("WebViewErrorCode", errorCode + description);
      errorForward(WebViewErrorType.B2CNetworkError);
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
      AppLogger.log("SSL", error.toString());
      if (Constants.modeType == ModeType.Test) {
        handler.proceed();
      }
      else {
        errorForward(WebViewErrorType.B2CNetworkError);
      }
    }
  };

  final void errorForward(final WebViewErrorType webViewErrorType) {
    // B2CNetworkError is the only enum value, so the extras are always the network-failure
    // strings.
    Intent intent = new Intent(this, ErrorActivity.class);
    if (webViewErrorType == WebViewErrorType.B2CNetworkError) {
      intent.putExtra("errorCode", this.getString(R.string.b2c_network_failed));
      intent.putExtra("errorMessage", this.getString(R.string.b2c_network_failed_msg));
    }
    // The dialog is dismissed, not just hidden, because the activity finishes right after.
    mProgressDialog.dismiss();
    this.startActivity(intent);
    finish();
  }

  /**
   * Exposed to page scripts as RequestService.
   */
  class WebViewRequestService {
    // When a external link detected, open it by external browser or app
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void executeToExternal(String url, String finish) {
      // Both arguments are required; a null from the page does nothing.
      if (url == null || finish == null) {
        return;
      }

      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      // CATEGORY_BROWSABLE limits the match to activities that accept links opened from a browser.
      intent.addCategory(Intent.CATEGORY_BROWSABLE);
      try {
        ICBCWebViewForB2C.this.startActivity(intent);
      }
      catch (ActivityNotFoundException e) {
        // When no app handles the URL, the error is logged and this page stays open even if finish
        // is true.
        AppLogger.logError(e);
        return;
      }

      // Only the exact string true closes this activity, and only after the external one has
      // started.
      if ("true".equals(finish)) {
        ICBCWebViewForB2C.this.finish();
      }
    }
  }

  final void hideIndicator() {
    // hide keeps the dialog so the same instance can be shown again on the next page start.
    mProgressDialog.hide();
  }

  private void initWebView() {
    mWebView = (ICBCCustomWebView) findViewById(R.id.WebViewCore);
    mLoadingIndicator = (LinearLayout) findViewById(R.id.LoadingIndicator);
    mProgressDialog = ICBCDialog.createProgressDialog(this, ProgressDialogType.ICBC3DLogo);
    // The chrome client and the Native proxy share the handler field, so their messages go through
    // the same switch.
    ICBCWebChromeClient webChromeClient = new ICBCWebChromeClient(this, handler);
    mWebView.setWebChromeClient(webChromeClient);
    mWebView.setWebViewClient(webViewClient);
    WebSettings webSettings = mWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    String bsUA = webSettings.getUserAgentString();
    String bsUAVersion = Constants.bsUserAgentScheme + " 1.0.1.5 fullversion:" + DeviceInfo.getFullVersion()
        + " " + bsUA;
    webSettings.setUserAgentString(bsUAVersion);

    NativeWebViewCommonProxy common = new NativeWebViewCommonProxy(this, handler);
    NativeWebViewPortalRequestProxy portalRequest = new NativeWebViewPortalRequestProxy(this.thisActivity, mWebView,
        injectHandler);
    WebViewRequestService requestService = new WebViewRequestService();
    requestService.executeToExternal(null, null);
    NativeWebViewDatePickerProxy nativeDate = new NativeWebViewDatePickerProxy(this.thisActivity, mWebView);

    // These names become the global objects page scripts call: RequestService, Native,
    // PortalRequestService and androidNativeProxy.
    mWebView.addJavascriptInterface(requestService, "RequestService");
    mWebView.addJavascriptInterface(common, "Native");
    mWebView.addJavascriptInterface(portalRequest, "PortalRequestService");
    mWebView.addJavascriptInterface(nativeDate, "androidNativeProxy");
  }

  final void showIndicator() {
    mProgressDialog.show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Each result is passed with the WebView to WebPageResults, which gets every request code.
    WebPageResults.deliver(this, mWebView, requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.web_view_b2c);
    // ukeyService must exist before message 93 can arrive.
    ukeyService = new ICBCUKeyService(thisActivity);
    initSMSMonitorService(smsMonitorhandler);
    initWebView();
    if (!checkB2CData()) {
      finish();
    }
    else {
      // Only these two versions start a request; with any other version the WebView is left
      // without a page load.
      if ("1.0.0.6".equals(startB2CParams.get("interfaceVersion"))
          || "1.0.0.7".equals(startB2CParams.get("interfaceVersion"))) {
        this.startB2CTransaction();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (smsMonitorService != null) {
      // Ends the SMS observing started in onCreate together with the activity.
      smsMonitorService.stopObserving();
    }
  }

  final void startB2CWebViewRequest() {
    // The params are encoded by ParamUtils and posted as a UTF-8 body; logonInfoXMLIn must already
    // be in the map.
    String params = ParamUtils.encodeParams(this.startB2CParams);
    mWebView.postUrl(startB2CURL, EncodingUtils.getBytes(params, "UTF-8"));
  }

  /**
   * Get WebView object
   * 
   * @return the WebView of this page
   */
  public WebView getWebView() {
    return mWebView;
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    boolean result = false;
    // Back, on its first press only, is handed to the page's returnButtonClick and returns false;
    // while mLoadingIndicator is visible it does nothing here.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      if (mLoadingIndicator.getVisibility() == View.VISIBLE) {
        return result;
      }
      mWebView.loadUrl("javascript:returnButtonClick()");
    }
    else if (Constants.modeType == ModeType.Test && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
        && event.getRepeatCount() == 0) {
      // In test mode volume-down runs alert1 with the page body HTML and consumes the key.
      mWebView.loadUrl("javascript:alert1(jQuery('body').html())");
      return true;
    }
    return result;
  }

  private void startB2CTransaction() {
    // With an active session, op B2CPayV1006Op with pageMark 104 is asked for logon info first;
    // without one an empty logonInfoXMLIn is used at once.
    if (this.getUserSession().isSessionFlagOn()) {
      HashMap<String, Object> reqParams = new HashMap<String, Object>();
      reqParams.put("pageMark", "104");
      HttpReqEntity req = new HttpReqEntity();
      req.setTransactionType(TransactionService.TransactionType.CustomOpNameWithOutError);
      req.setReqParams(reqParams);
      req.setOpName("B2CPayV1006Op");
      this.doAsync(req, new HttpCallback() {
        @Override
        public void onCallBack(HttpRespEntity resp) {
          try {
            String logonInfoXMLOut = (String) resp.getOpdata().get("logonInfoXMLOut");
            if (logonInfoXMLOut != null) {
              ICBCWebViewForB2C.this.startB2CParams.put("logonInfoXMLIn", logonInfoXMLOut);
            }
            else {
              ICBCWebViewForB2C.this.startB2CParams.put("logonInfoXMLIn", "");
            }
          }
          catch (Exception e) {
            // A missing opdata or a failed cast ends up here, so the post still goes ahead with an
            // empty value.
            ICBCWebViewForB2C.this.startB2CParams.put("logonInfoXMLIn", "");
          }
          // The post happens inside the callback, only after logonInfoXMLIn is set.
          ICBCWebViewForB2C.this.startB2CWebViewRequest();
        }
      });
    }
    else {
      this.startB2CParams.put("logonInfoXMLIn", "");
      this.startB2CWebViewRequest();
    }
  }

  private boolean checkB2CData() {
    try {
      @SuppressWarnings("unchecked")
      HashMap<String, String> startB2CParams = (HashMap<String, String>) getIntent().getSerializableExtra(
          "startB2CParams");
      startB2CType = getIntent().getStringExtra("startB2CType");
      if (startB2CParams == null || startB2CType == null) {
        return false;
      }
      else {
        // B2C
        if ("normal".equals(startB2CType)) {
          // interfaceName = ICBC_WAPB_B2C
          if (!"ICBC_WAPB_B2C".equals(startB2CParams.get("interfaceName"))) {
            return false;
          }
          // interfaceVersion = 1.0.0.6 or 1.0.0.7
          String interfaceVersion = startB2CParams.get("interfaceVersion");
          if (!("1.0.0.6".equals(interfaceVersion) || "1.0.0.7".equals(interfaceVersion))) {
            return false;
          }
          // netType = 15 or 56
          String netType = startB2CParams.get("netType");
          if (!("15".equals(netType) || "56".equals(netType))) {
            return false;
          }
          // token = NewB2C
          if (!"NewB2C".equals(startB2CParams.get("token"))) {
            return false;
          }
          startB2CURL = this.getConfiguration().getB2CUrl();
        }
        // Mobile Life
        if ("mobileLife".equals(startB2CType)) {
          // interfaceName = ICBC_WAPB_B2C
          if (!"ICBC_WAPB_B2C".equals(startB2CParams.get("interfaceName"))) {
            return false;
          }
          // interfaceVersion = 1.0.0.6
          String interfaceVersion = startB2CParams.get("interfaceVersion");
          if (!"1.0.0.6".equals(interfaceVersion)) {
            return false;
          }
          // clientType 22
          String clientType = startB2CParams.get("clientType");
          if (!"22".equals(clientType)) {
            return false;
          }
          startB2CURL = this.getConfiguration().getMobileLifeB2CUrl();

        }
        // The local map is copied to the field only here, so a failed check leaves the field null.
        this.startB2CParams = startB2CParams;
        return true;
      }
    }
    catch (Exception e) {
      return false;
    }
  }

  // Writes every character except letters, digits and spaces as a JavaScript unicode escape
  private static String escapeForJs(String text) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (Character.isLetterOrDigit(c) || c == ' ') {
        sb.append(c);
      }
      else {
        sb.append(String.format("\\u%04x", (int) c));
      }
    }
    return sb.toString();
  }

  /**
   * Receives SMS text from the observer set up in onCreate and passes it, escaped, to the page's
   * handleSMS helper; any exception is logged and dropped.
   */
  private Handler smsMonitorhandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      try {
        // SMS content
        String smsStr = (String) msg.obj;
        mWebView.loadUrl("javascript:ICBCAutoFillSMSVerifyCodeTools.handleSMS({\'smsText\':\'"
            + escapeForJs(String.valueOf(smsStr)) + "\'});");
      }
      catch (Exception e) {
    	AppLogger.logError(e);
      }

    }
  };

  /**
   * Given to the portal request proxy; messages whose obj is not an InjectType are ignored.
   */
  private Handler injectHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (!(msg.obj instanceof InjectType)) {
        return;
      }
      InjectType sType = (InjectType) msg.obj;
      switch (sType) {
        case Inject:
          // For Inject, the params map in the message Bundle is handed to injectToAppService;
          // other values do nothing.
          Bundle bundle = msg.getData();
          @SuppressWarnings("unchecked")
          HashMap<String, String> params = (HashMap<String, String>) bundle.get("params");
          thisActivity.injectToAppService.inject(params);
          break;
      }
    }
  };

}
