// Stand-in for the vendor secure keyboard's message hook (com.utils.safeHandle): keeps the
// handler that safeEditText tells of its exit key.
package com.utils;

import android.os.Handler;

public class safeHandle {
	private static Handler outHandler;

	public static void setOutHandler(Handler handler) {
		outHandler = handler;
	}

	public static Handler getOutHandler() {
		return outHandler;
	}
}
