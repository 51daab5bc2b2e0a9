/*
 * Installs one eagerly created handler as the process's default uncaught-exception handler. On a
 * crash it shows an exit notice on a separate thread, stops background monitor services, logs the
 * error, exits the app and kills the process. init must run with a Context first, because the
 * notice, the service stops and the app exit all use it.
 */
package com.icbc.application;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.icbc.util.AppLogger;
import com.icbc.util.DeviceInfo;
import com.icbc.service.ICBCDirectBankMonitorService;
import com.icbc.service.ICBCMonitorService;
import com.safedemo.catchInfo;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = new CrashHandler();
	Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			// A null throwable is the only case left unhandled here; uncaughtException then offers
			// it to the previous handler.
			return false;
		}
		new CrashExitThread(this).start();

		// 停止监控等非UI服务
		stopMonitorServices();

		// 关闭界面，退出线程
		AppLogger.logError(ex);
		AppManager.getInstance().exitApp(context);
		return true;
	}

	public void init(Context context) {
		this.context = context;
		// Keeps the handler that was installed before, so uncaughtException can pass unhandled
		// cases on to it.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void stopMonitorServices() {
		try {
			// Chooses which monitor service to stop from the client version type. Any exception is
			// swallowed, which also skips the stops that follow it.
			if (Constants.clientVersionType == Constants.ClientVersionType.DirectBank) {
				if (DeviceInfo.isServiceRunning(this.context,
						ICBCDirectBankMonitorService.class)) {
					this.context.stopService(new Intent(this.context,
							ICBCDirectBankMonitorService.class));
				}
			} else {
				if (DeviceInfo.isServiceRunning(this.context, ICBCMonitorService.class)) {
					this.context.stopService(new Intent(this.context,
							ICBCMonitorService.class));
				}
			}
			if (DeviceInfo.isServiceRunning(this.context, catchInfo.class))
				this.context.stopService(new Intent(this.context,
						catchInfo.class));
		} catch (Exception e) {
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		AppLogger.logError("error : ", ex);
		// For any non-null throwable, or when there is no previous handler, the thread sleeps
		// three seconds, giving the notice thread time to show the toast, then kills the process.
		if ((!handleException(ex)) && (this.defaultHandler != null)) {
			this.defaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
			}
			Process.killProcess(Process.myPid());
			System.exit(1);
		}
	}
}
