/*
 * Handles a package installer status broadcast: when the install session is waiting for the user,
 * it starts the confirmation screen that the system put in the broadcast.
 */
package com.icbc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

// 安装会话需要用户确认时，打开系统的安装确认界面
public class ApkInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1) == PackageInstaller.STATUS_PENDING_USER_ACTION) {
			Intent confirm = (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
			// NEW_TASK is needed because the receiver's context is not an activity, and starting
			// an activity from it needs its own task.
			confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(confirm);
		}
	}
}
