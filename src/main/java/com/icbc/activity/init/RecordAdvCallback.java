/*
 * Success callback for the ad-display report request; the response is ignored, so a completed
 * report triggers nothing.
 */
package com.icbc.activity.init;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;

class RecordAdvCallback implements HttpCallback {
	final RecordAdvRunnable owner;
	RecordAdvCallback(RecordAdvRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onCallBack(HttpRespEntity arg0) {
	}
}
