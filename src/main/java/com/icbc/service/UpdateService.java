/*
 * Compares the server's version code with the installed one and, when it is newer, asks the user
 * whether to update. Choosing update starts an ApkDownloader on the URL for the client type. When
 * there is no newer version, or the user declines, message 2000 goes to the caller's handler so
 * that its flow can continue.
 */
package com.icbc.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.icbc.application.AppConfig;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.util.DeviceInfo;

// 客户端版本更新：比较服务器版本号，提示并下载安装新版本
public class UpdateService implements DialogInterface.OnClickListener {

	/** 初始化应答中服务器要求检查更新 */
	public static boolean needUpdate = false;

	final Activity activity;
	final Handler handler;

	public UpdateService(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public static boolean hasNewVersion() {
		try {
			// A missing or non-numeric server version code makes parseInt throw, which counts as
			// no update.
			return Integer.parseInt(AppConfig.getInstance().getServerVersionCode()) > DeviceInfo.getVersionCode();
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// 有新版本时询问是否更新；无新版本或用户暂不更新时通知 handler(2000) 继续
	public void checkUpdate() {
		if (!hasNewVersion()) {
			handler.sendEmptyMessage(2000);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("版本更新")
				.setMessage("发现新版本" + AppConfig.getInstance().getServerVersionName() + "，是否立即更新？")
				.setCancelable(false).setPositiveButton("立即更新", this);
		// 强制更新时不能跳过
		if (!"1".equals(AppConfig.getInstance().getForceUpdate()))
			builder.setNegativeButton("以后再说", this);
		// The dialog is not cancelable, so with a forced update the only way out is the update
		// button.
		builder.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE)
			startUpdate();
		else
			handler.sendEmptyMessage(2000);
	}

	/**
	 * DirectBank clients download from the direct-bank APK URL, all others from the general update
	 * URL.
	 */
	public void startUpdate() {
		AppConfig config = AppConfig.getInstance();
		String url = Constants.clientVersionType == ClientVersionType.DirectBank ? config.getUpdateDirectBankApkUrl()
				: config.getUpdateApkUrl();
		new ApkDownloader(activity, url).start();
	}
}
