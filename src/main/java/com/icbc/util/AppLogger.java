/*
 * Thin wrappers over android.util.Log: debug output under the class's fixed tag or a given tag,
 * and errors under the fixed tag.
 */
package com.icbc.util;

import android.util.Log;

public class AppLogger {

	private static final String TAG = "ICBC";

	public static void log(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(String tag, Object msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void logError(Object msg) {
		// A Throwable is passed as the log's exception so that its stack trace is printed, with an
		// empty message.
		if (msg instanceof Throwable) {
			Log.e(TAG, "", (Throwable) msg);
		} else {
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public static void logError(String msg, Throwable e) {
		Log.e(TAG, msg, e);
	}
}
