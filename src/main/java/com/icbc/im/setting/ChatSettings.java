/*
 * The fields are filled only by load, which reads them with the defaults false and 0, so they keep
 * those defaults until load runs.
 */
package com.icbc.im.setting;

import android.content.Context;

/** Quiet hours (ms after midnight) and chat synchronising. */
public class ChatSettings extends FileSetting {
	public boolean quietModeEnabled;
	public long quietStartTime;
	public long quietEndTime;
	public boolean syncEnabled;

	public ChatSettings(Context context, String file) {
		super(context, file);
	}

	@Override
	public void load() {
		quietModeEnabled = prefs.getBoolean("quietModeEnabled", false);
		quietStartTime = prefs.getLong("quietStartTime", 0);
		quietEndTime = prefs.getLong("quietEndTime", 0);
		syncEnabled = prefs.getBoolean("syncEnabled", false);
	}
}
