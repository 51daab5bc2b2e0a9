package com.icbc.im.utils.android;

import android.content.Context;
import android.widget.Toast;

import com.icbc.im.application.AppContext;

public class ToastUtils {

	public static void show(int resId) {
		Context c = AppContext.getInstance().getContext();
		Toast.makeText(c, c.getString(resId), Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
