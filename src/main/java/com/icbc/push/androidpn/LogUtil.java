/*
 * Passes log output on to AppLogger, and keeps one push-settings SharedPreferences key for each
 * UploadLogType value; saveUploadLog writes one key, and getBaseLogInfo reads them all back after
 * the device model and Android release.
 */
package com.icbc.push.androidpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.icbc.application.ICBCApplication;
import com.icbc.util.AppLogger;

import java.util.LinkedHashMap;

/**
 * 推送日志：输出日志，并记录最近一次连接、登录、注册的时间供诊断上送
 */
public final class LogUtil {

	public enum UploadLogType {
		LastConnectTime, LastLoginTime, LastRegisterTime
	}

	public static String makeLogTag(Class<?> cls) {
		return "Androidpn_" + cls.getSimpleName();
	}

	public static void log(String tag, String msg) {
		AppLogger.log(tag, msg);
	}

	public static void saveUploadLog(UploadLogType type, String value) {
		// commit writes synchronously, so the value is stored by the time this returns.
		getPreferences().edit().putString(type.name(), value).commit();
	}

	public static LinkedHashMap<String, String> getBaseLogInfo() {
		LinkedHashMap<String, String> info = new LinkedHashMap<String, String>();
		info.put("Model", Build.MODEL);
		info.put("OSVersion", Build.VERSION.RELEASE);
		SharedPreferences preferences = getPreferences();
		for (UploadLogType type : UploadLogType.values()) {
			// A key that was never saved reads as an empty string, so the map always has five
			// entries in fixed order: Model, OSVersion, then the enum order.
			info.put(type.name(), preferences.getString(type.name(), ""));
		}
		return info;
	}

	private static SharedPreferences getPreferences() {
		Context context = ICBCApplication.getInstance();
		// MODE_MULTI_PROCESS makes Android reload the file on access, so values written by another
		// process that uses the same name are seen.
		return context.getSharedPreferences(PushSettings.getSettingPreferencesName(context), Context.MODE_MULTI_PROCESS);
	}
}
