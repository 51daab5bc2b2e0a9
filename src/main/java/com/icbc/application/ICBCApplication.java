package com.icbc.application;

import android.app.Application;

public class ICBCApplication extends Application {

	private static ICBCApplication instance;

	public static ICBCApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
