/*
 * Success callback for the share-record request sent by RecordShareRunnable. Its body does nothing
 * with the response, so a successful record has no visible effect.
 */
package com.icbc.activity.share;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;

class RecordShareCallback implements HttpCallback {
	final RecordShareRunnable recordTask;

	RecordShareCallback(final RecordShareRunnable recordTask) {
		this.recordTask = recordTask;
	}

	@Override
	public void onCallBack(final HttpRespEntity respEntity) {
		// 记录分享请求成功后,回调callback
	}
}
