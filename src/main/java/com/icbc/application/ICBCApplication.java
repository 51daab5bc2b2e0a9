/*
 * Stores itself as a static instance at startup, then installs the crash handler and the push SDK.
 * It then starts the monitor service for the client variant: DirectBank gets
 * ICBCDirectBankMonitorService and Full gets ICBCMonitorService.
 */
package com.icbc.application;

import android.app.Application;
import android.content.Intent;

import com.icbc.service.ICBCDirectBankMonitorService;
import com.icbc.service.ICBCMonitorService;
import com.icbc.service.PushServiceHelper;

public class ICBCApplication extends Application {

	private static ICBCApplication instance;

	public static ICBCApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance is non-null during the initialisation that follows.
		instance = this;
		CrashHandler.getInstance().init(this);
		PushServiceHelper.initImSdk(this);
		// 会话服务：前后台检查与超时退出（CrashHandler 按同一版本停止它）
		startService(new Intent(this, Constants.clientVersionType == Constants.ClientVersionType.DirectBank ? ICBCDirectBankMonitorService.class : ICBCMonitorService.class));
	}
}
