package com.icbc.im.setting;

import android.content.Context;
import android.content.SharedPreferences;

/** A group of IM settings kept in one preference file. */
public abstract class FileSetting {
	protected final SharedPreferences prefs;

	protected FileSetting(Context context, String file) {
		prefs = context.getSharedPreferences(file, 0);
	}

	public abstract void load();
}
