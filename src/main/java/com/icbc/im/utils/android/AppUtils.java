package com.icbc.im.utils.android;

import android.content.Context;

import com.icbc.im.application.AppManager;

public class AppUtils {

	/** True while one of the app's screens is resumed. */
	public static boolean isForeground(Context context) {
		return AppManager.getInstance().getResumedActivity() != null;
	}
}
