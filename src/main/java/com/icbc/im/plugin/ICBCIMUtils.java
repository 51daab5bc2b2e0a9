/*
 * Static helpers that read screen size from the display metrics and the status bar height from the
 * platform dimen resource. They also read and write strings in one private preference file.
 */
package com.icbc.im.plugin;

import android.content.Context;
import android.content.res.Resources;

import com.icbc.im.application.AppContext;

/** Screen sizes and the float-icon preferences. */
public class ICBCIMUtils {
	private static final String PREFS = "icbc_im_float";

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStateBarHeight() {
		Resources res = AppContext.getInstance().getContext().getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when there is no such resource, so the height is then reported
		// as 0.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/** "" when the key was never written. */
	public static String readSharedPreferences(Context context, String key) {
		return context.getSharedPreferences(PREFS, 0).getString(key, "");
	}

	public static void writeSharedPreferences(Context context, String key, String value) {
		// apply saves to disk in the background, but the new value is visible at once to
		// readSharedPreferences.
		context.getSharedPreferences(PREFS, 0).edit().putString(key, value).apply();
	}
}
