/*
 * Error callback for the share-record request sent by RecordShareRunnable. The response is
 * ignored, so a failed record leaves the screen and share state untouched.
 */
package com.icbc.activity.share;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.ErrorCallback;

class RecordShareErrorCallback implements ErrorCallback {
	final RecordShareRunnable recordTask;

	RecordShareErrorCallback(final RecordShareRunnable recordTask) {
		this.recordTask = recordTask;
	}

	@Override
	public void onError(final HttpRespEntity respEntity) {
		// 记录分享请求失败后,回调errorcallback
	}
}
