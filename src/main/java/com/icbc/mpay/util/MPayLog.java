/*
 * Every debug line goes to logcat, and is also appended to mpay.log when a non-empty directory was
 * given; errors go only to logcat.
 */
package com.icbc.mpay.util;

import android.util.Log;

import java.io.FileWriter;

/**
 * 日志；给出存储路径时同时追加到该路径下的 mpay.log
 */
public class MPayLog {
	private String sdPath;

	public MPayLog() {
	}

	public MPayLog(String sdPath) {
		this.sdPath = sdPath;
	}

	public void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
		if (sdPath != null && sdPath.length() > 0) {
			// The file is opened in append mode and closed on each call, so each line is flushed
			// at once; a write failure is logged, not thrown.
			try (FileWriter w = new FileWriter(sdPath + "/mpay.log", true)) {
				w.write(tag + ":" + msg + "\n");
			} catch (Exception e) {
				Log.e(tag, "mpay.log: " + e.getMessage());
			}
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
