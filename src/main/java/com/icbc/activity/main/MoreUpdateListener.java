/*
 * Handles taps on the More screen's table rows: row 0 checks for updates and row 1 shows the
 * feature guide, and both start an update first if a new version exists.
 */
package com.icbc.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.icbc.activity.init.GuideActivity;
import com.icbc.service.UpdateService;
import com.icbc.view.ICBCDialog;

class MoreUpdateListener implements br.com.dina.ui.widget.UITableView.ClickListener
{
	final MoreActivity activity;
	
	MoreUpdateListener(MoreActivity moreActivity)
	{
		activity = moreActivity;
	}

	public void onClick(int pos)
	{
		// Positions other than 0 and 1 do nothing.
		if (pos == 0) {
			// 检测新版本
			if (UpdateService.hasNewVersion()) {
				// A Handler created here binds to the calling thread's Looper, which is the UI
				// thread for a click.
				UpdateService us = new UpdateService(activity, new Handler());
				us.startUpdate();
			} else {
				ICBCDialog.createAlertDialog((Context) activity, "目前已是最新版本。").show();
			}
		}
		else if (pos == 1) {
			// 功能简介
			if (UpdateService.hasNewVersion()) {
				// A pending update takes the place of the guide, so the guide opens only when the
				// client is current.
				UpdateService us = new UpdateService(activity, new Handler());
				us.startUpdate();
			} 
			else {
				activity.thisActivity.startActivity(new Intent(activity.thisActivity, GuideActivity.class));
			}
		}
	}
}
