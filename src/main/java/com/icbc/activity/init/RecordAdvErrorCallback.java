/*
 * Error callback for the ad-display report request; the failure is ignored and nothing is shown to
 * the user.
 */
package com.icbc.activity.init;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.ErrorCallback;

class RecordAdvErrorCallback implements ErrorCallback {
	final RecordAdvRunnable owner;
	RecordAdvErrorCallback(RecordAdvRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onError(HttpRespEntity arg0) {
		// 调用记录广告信息失败
	}
}
