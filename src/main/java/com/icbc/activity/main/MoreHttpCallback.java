package com.icbc.activity.main;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;

import java.util.HashMap;

class MoreHttpCallback implements HttpCallback {
	final MoreActivity activity;
	MoreHttpCallback(MoreActivity moreActivity) {
		activity = moreActivity;
	}
	public void onCallBack(HttpRespEntity respEntity) {
		try {
			// Any exception while reading opdata or inside handleResult is swallowed.
			HashMap<String, Object> hash = respEntity.getOpdata();
			activity.handleResult(hash);
		} catch (Exception e) { /* ignore */
		}
	
	}
}
