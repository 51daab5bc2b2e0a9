package com.icbc.im.ui.activity.logon;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.icbc.directbank.R;
import com.icbc.im.application.AppContext;
import com.icbc.im.constant.Constants;
import com.icbc.im.database.MenuItemDao;
import com.icbc.im.datastruct.MenuItem2;
import com.icbc.im.pojo.HttpReqEntity;
import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpRequest;
import com.icbc.im.ui.activity.BaseActivity;

import java.util.HashMap;

/**
 * Mobile-banking function behind a public-account menu entry (extra moduleId = function number,
 * appType): the user logs on in the panel, the bank checks the customer (cisno) and the right to
 * the function (unified auth), logs on at ForwardUrl, and the function page opens in the web view.
 */
public class LogonWapActivity extends BaseActivity implements View.OnClickListener {
	public static String cisno;
	public static String custName;
	static String icbcUserId;
	static String forwardUrl;
	static String funcUrlIpPort;
	static String sessionId;
	static String serverId;
	static boolean bankConnected;

	Context context;
	String appType;
	Handler handler;
	ICBCLoginService loginService;
	ProgressDialog progressDialog;
	WebView webView;
	HashMap resultMap = new HashMap();
	PhoneFlagMap moduleFlags;
	String moduleId;
	/** Forward-menu entry of the function, whose page opens for a module function. */
	MenuItem2 funcConfig;
	private String loginId = "";
	private String password = "";

	static void resetLogon() {
		cisno = null;
		icbcUserId = null;
		forwardUrl = null;
		funcUrlIpPort = null;
		sessionId = null;
		serverId = null;
		bankConnected = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_logon_wap);
		context = this;
		handler = new LogonHandler(this);
		appType = getIntent().getStringExtra("appType");
		moduleId = getIntent().getStringExtra("moduleId");
		moduleFlags = new PhoneFlagMap(this);
		funcConfig = moduleId == null ? null : MenuItemDao.getInstance().find(moduleId);
		webView = (WebView) findViewById(R.id.im_logon_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new LogonWebViewClient(this));
		loginService = new ICBCLoginService(this);
		findViewById(R.id.im_login_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		handler.post(new LogonLoginRunnable(this));
	}

	/** Remembers the typed credentials for the logon at ForwardUrl. */
	void setCredentials(String loginId, String password) {
		this.loginId = loginId;
		this.password = password;
	}

	void showProgress(String message) {
		handler.post(new ShowProgressRunnable(this, message));
	}

	void hideProgress() {
		handler.post(new DismissProgressRunnable(this));
	}

	/** The bank knows the customer: ask for the right to this function. */
	void onCisnoReceived() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Channel", "IM");
		params.put("fCode", "UnifiedAuth");
		params.put("CisNo", cisno);
		params.put("ICBCUserid", icbcUserId);
		params.put("FuncNo", String.valueOf(moduleId));
		params.put("IMUserId", String.valueOf(AppContext.getInstance().getUserSettings().userId));
		params.put("RETUAN_PACKAGE_TYPE", "1");
		post(Constants.serverUrl + "/IMServiceServer/servlet/ThirdPartyServlet", params, new AuthResultCallback(this),
				new UnifiedAuthErrorCallback(this));
	}

	/** Logs on to mobile banking at ForwardUrl; the answer carries opdata and parameter maps. */
	void logon(HttpRespEntity auth) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("LoginId", loginId);
		params.put("Password", password);
		params.put("CisNo", cisno);
		params.put("RETUAN_PACKAGE_TYPE", "2");
		post(forwardUrl, params, new LogonResultCallback(this), new LinkPhoneFailureCallback(this));
	}

	/** EMall before the bank is connected: the user has to log on first. */
	void handleInitialResult(HttpRespEntity ret) {
		hideProgress();
		findViewById(R.id.im_login_panel).setVisibility(View.VISIBLE);
	}

	/** EMall once connected: the logon goes straight to ForwardUrl. */
	void handleConnectedResult(HttpRespEntity ret) {
		forwardUrl = ret.getStringValue("ForwardUrl");
		funcUrlIpPort = ret.getStringValue("FuncUrlIpPort");
		logon(ret);
	}

	/** Opens the function page of the logon answer. */
	void forwardTo(HashMap result) {
		resultMap = result;
		findViewById(R.id.im_login_panel).setVisibility(View.GONE);
		handler.post(new LoadFuncUrlRunnable(this));
	}

	private void post(String url, HashMap<String, String> params, com.icbc.im.service.HttpCallback ok,
			com.icbc.im.service.HttpErrorCallback error) {
		HttpReqEntity req = new HttpReqEntity();
		req.setReqParams(params);
		req.setUrl(url);
		new HttpRequest(req, null, ok, error).execute();
	}
}
