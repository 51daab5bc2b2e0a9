/*
 * Thin wrappers over android.util.Log. The single-argument forms read LogConfig.fileName on each
 * call, so a tag change applies at once.
 */
package com.icbc.im.utils;

import android.util.Log;

public class DebugLog {

	public static void d(Object msg) {
		// String.valueOf turns a null message into the text "null".
		Log.d(LogConfig.fileName, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(LogConfig.fileName, String.valueOf(msg));
	}

	/**
	 * log and print only forward to d.
	 */
	public static void log(Object msg) {
		d(msg);
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}

	public static void print(String msg) {
		d(msg);
	}
}
