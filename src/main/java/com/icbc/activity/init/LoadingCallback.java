/*
 * Handles the Init response for LoadingActivity. It marks the configuration initialized without
 * reading the response. It then runs the update check with the activity's handler when
 * UpdateService.needUpdate is set, and otherwise continues to proceedToMain.
 */
package com.icbc.activity.init;

import com.icbc.application.Constants;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;
import com.icbc.service.UpdateService;

class LoadingCallback implements HttpCallback {

	final LoadingActivity activity;

	LoadingCallback(LoadingActivity activity) {

		this.activity = activity;

	}

	@Override
	public void onCallBack(HttpRespEntity respEntity) {

		activity.getConfiguration().setInitialized(true);

		if (Constants.clientVersionType == ClientVersionType.DirectBank) {
			// do nothing
		}

		// 应用版本更新
		if (UpdateService.needUpdate) {
			new UpdateService(activity, activity.handler)
					.checkUpdate();
		} else {
			activity.proceedToMain();
		}

	}

}
