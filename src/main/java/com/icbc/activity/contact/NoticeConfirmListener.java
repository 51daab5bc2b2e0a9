/*
 * Starts an ApkDownloader with the configured name, the package FeiliaoLoginListener recorded, and
 * the configured feiliao URL. The recorded package stays null until a match is found.
 */
package com.icbc.activity.contact;

import android.content.DialogInterface;

import com.icbc.application.AppConfig;
import com.icbc.service.ApkDownloader;

class NoticeConfirmListener implements DialogInterface.OnClickListener {

	NoticeConfirmListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new ApkDownloader(activity,activity.getConfiguration().getFeiliaoName(), activity.installedPackage,
				AppConfig.getInstance().getFeiliaoUrl()).start();
	}

	final ContactActivity activity;
}
