package com.icbc.im.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.icbc.im.application.AppContext;
import com.icbc.im.application.AppManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceUtil {

	/** The device token names this install to the bank IM server (I0041); made once and kept. */
	public static synchronized String getDeviceToken() {
		SharedPreferences sp = AppContext.getInstance().getContext().getSharedPreferences("im_device", 0);
		String token = sp.getString("device_token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("device_token", token).commit();
		}
		return token;
	}

	public static byte[] getDeviceId() {
		return getDeviceToken().getBytes(StandardCharsets.UTF_8);
	}

	public static String getUuid() {
		return getDeviceToken();
	}

	/** True when the app's top activity is of the given class and in front. */
	public static boolean isActivityOnTop(Context context, String className) {
		Activity top = AppManager.getInstance().getTopActivity();
		return top != null && AppManager.getInstance().isResumed(top)
				&& top.getClass().getName().equals(className);
	}
}
