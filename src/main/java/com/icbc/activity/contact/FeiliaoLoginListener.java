/*
 * Looks for an installed app among the configured package names and records the first match on
 * ContactActivity. It then shows the notice dialog, whose wording and confirm action use that
 * record.
 */
package com.icbc.activity.contact;

import android.view.View;

import com.icbc.application.AppConfig;
import com.icbc.service.ApkDownloader;

class FeiliaoLoginListener implements View.OnClickListener {

	FeiliaoLoginListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		try {
			// 获取飞聊或飞信的包名
			String feiliaoPackageName = AppConfig.getInstance()
					.getFeiliaoPackageName();

			// A null or empty setting skips the dialog entirely.
			if (feiliaoPackageName != null && !"".equals(feiliaoPackageName)) {
				// 取第一个已安装的包名
				String[] feiliaoPackageNameArray = feiliaoPackageName
						.split("\\|");
				for (String packageName : feiliaoPackageNameArray) {
					if (ApkDownloader.isInstalled(activity,
							packageName)) {
						activity.appInstalled = true;
						activity.installedPackage = packageName;
						break;
					}
				}

				/* 弹出公告信息 */
				activity.showNoticeDialog();
			}
		} catch (Exception e) {
			/* exceptions are ignored */
		}

	}

	final ContactActivity activity;
}
