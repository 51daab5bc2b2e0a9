/*
 * Receives an HTTP response for the More screen and passes its opdata map, unchanged, to
 * MoreActivity.handleResult.
 */
package com.icbc.activity.main;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;

import java.util.HashMap;

import android.util.Log;

class MoreHttpCallback implements HttpCallback {
	final MoreActivity activity;
	MoreHttpCallback(MoreActivity moreActivity) {
		activity = moreActivity;
	}
	public void onCallBack(HttpRespEntity respEntity) {
		try {
			// Any exception while reading opdata or inside handleResult is logged.
			HashMap<String, Object> hash = respEntity.getOpdata();
			activity.handleResult(hash);
		} catch (Exception e) {
			// Tag, message and stack trace go to logcat, and handleResult is not retried.
			Log.e("MoreHttpCallback", "Failed to handle response", e);
		}
	
	}
}
