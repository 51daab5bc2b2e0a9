/*
 * Shows a toast with the message: short by default, with a given duration, or also placed by
 * gravity and pixel offsets; each call builds and shows a new toast.
 */
package com.icbc.view;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void show(Context context, String message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	public static void show(Context context, String message, int duration, int gravity, int xOffset, int yOffset) {
		Toast toast = Toast.makeText(context, message, duration);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}
}
