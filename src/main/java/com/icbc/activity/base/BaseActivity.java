/*
 * Shared base for the app's activities. onCreate builds the navigation, login, direct-bank login
 * panel and app-injection services around this activity and registers it with AppManager, and
 * onDestroy unregisters the login receiver and removes it again. Every doAsync overload funnels
 * into the four-argument one, which starts an HttpRequestTask, with missing listeners passed as
 * null. The special-card service and the SMS monitor are created only on request, so their fields
 * stay null until initSpecailCardService or initSMSMonitorService runs. Subclasses must call
 * super.onCreate before reading any service field.
 */
package com.icbc.activity.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.androidquery.AQuery;
import com.icbc.application.AppConfig;
import com.icbc.application.AppManager;
import com.icbc.application.SessionInfo;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.service.ErrorCallback;
import com.icbc.service.HttpCallback;
import com.icbc.service.HttpRequestTask;
import com.icbc.service.ICBCInjectToAppService;
import com.icbc.service.ICBCLoginService;
import com.icbc.service.ICBCNavigationService;
import com.icbc.service.ICBCSpecailCardService;
import com.icbc.service.ICBCTabbarService;
import com.icbc.service.LoginPanel;
import com.icbc.service.PreExecuteListener;
import com.icbc.service.SmsMonitor;
import com.icbc.usbkey.ICBCUKeyService;

/**
 * Base of the app's screens: the services every screen uses, request sending, and the tab bar. Sets
 * no content view (subclasses still request window features after super.onCreate).
 */
public class BaseActivity extends FragmentActivity {

	public BaseActivity thisActivity;
	public AQuery aQuery;
	public ICBCNavigationService navigationService;
	public ICBCLoginService loginService;
	public LoginPanel directBankLoginService;
	public ICBCInjectToAppService injectToAppService;
	public ICBCSpecailCardService specailCardService;
	/**
	 * Created and started by initSMSMonitorService; null until that is called.
	 */
	public SmsMonitor smsMonitorService;
	public ICBCUKeyService ukeyService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisActivity = this;
		aQuery = new AQuery(this);
		navigationService = new ICBCNavigationService(this);
		loginService = new ICBCLoginService(this);
		directBankLoginService = new LoginPanel(this);
		injectToAppService = new ICBCInjectToAppService(this);
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// loginService is created in onCreate, so this relies on onCreate having run; the activity
		// leaves AppManager's list before the framework tears it down.
		loginService.unregisterLoginReceiver();
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public AppConfig getConfiguration() {
		return AppConfig.getInstance();
	}

	public SessionInfo getUserSession() {
		return SessionInfo.getInstance();
	}

	public void doAsync(HttpReqEntity reqEntity, HttpCallback callback) {
		// Sends without a pre-execute listener or error callback, passing both as null.
		doAsync(reqEntity, null, callback, null);
	}

	public void doAsync(HttpReqEntity reqEntity, PreExecuteListener preExecuteListener, HttpCallback callback) {
		doAsync(reqEntity, preExecuteListener, callback, null);
	}

	public void doAsync(HttpReqEntity reqEntity, PreExecuteListener preExecuteListener, HttpCallback callback,
			ErrorCallback errorCallback) {
		// A new task is built for each call, because an AsyncTask instance can be executed only
		// once.
		new HttpRequestTask(this, reqEntity, preExecuteListener, callback, errorCallback).execute((Void[]) null);
	}

	public void initTabbar() {
		initTabbar(null);
	}

	/** The bottom tab bar; handler (may be null) is told TabbarFlag.Show / Hide. */
	public void initTabbar(Handler handler) {
		// Each call builds and initialises a fresh tab bar service; no reference to it is kept
		// here.
		new ICBCTabbarService(this, handler).init();
	}

	public void initSpecailCardService() {
		specailCardService = new ICBCSpecailCardService(this);
	}

	public void initSMSMonitorService(Handler handler) {
		smsMonitorService = new SmsMonitor(this, handler);
		smsMonitorService.startObserving();
	}

	public View inflateView(int layoutId) {
		// With no parent passed, the root's layout parameters are not applied until the caller
		// adds the view to a container.
		return getLayoutInflater().inflate(layoutId, null);
	}
}
