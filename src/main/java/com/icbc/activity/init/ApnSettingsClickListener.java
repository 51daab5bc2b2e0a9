/*
 * Handles the negative button of the WAP network warning dialog. It opens system network settings
 * and closes the loading screen. If an intent cannot be started, it falls back from APN settings
 * to wireless settings, then to the general settings screen.
 */
package com.icbc.activity.init;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class ApnSettingsClickListener implements DialogInterface.OnClickListener {

	final LoadingActivity activity;
	
	ApnSettingsClickListener(LoadingActivity activity) {
		
		this.activity = activity;
		
	}
	
	public void onClick(DialogInterface dialog, int which) {

		try {
			Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
			activity.startActivity(intent);
			activity.finish();
		} catch (Exception e) {
			try {
				activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			} catch (Exception e2) {
				activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
			}
			activity.finish();
		}

	}

}
