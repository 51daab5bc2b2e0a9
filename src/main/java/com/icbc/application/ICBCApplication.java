package com.icbc.application;

import android.app.Application;

import com.icbc.service.PushServiceHelper;

public class ICBCApplication extends Application {

	private static ICBCApplication instance;

	public static ICBCApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CrashHandler.getInstance().init(this);
		PushServiceHelper.initImSdk(this);
	}
}
