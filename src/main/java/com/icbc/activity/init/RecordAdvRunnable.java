/*
 * Reports which advertisement was shown. It builds a request from the activity's current ad entity
 * (id, kind, description and area code) and sends it asynchronously without a progress dialog.
 */
package com.icbc.activity.init;

import com.icbc.pojo.HttpReqEntity;
import com.icbc.service.TransactionService.TransactionType;

import java.util.HashMap;

class RecordAdvRunnable implements Runnable {
	final LoadingAdvActivity activity;
	
	RecordAdvRunnable(LoadingAdvActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		// 上报广告展示记录
		HashMap<String, Object> reqParams = new HashMap<String, Object>();
		// These transaction fields are fixed for every report. The ad fields below are read from
		// advEntity, which must already be set when this runs.
		reqParams.put("tranFlag", "8");
		reqParams.put("token", "recordadv");
		reqParams.put("netType", "59");
		reqParams.put("in_ADV_ID", activity.advEntity.getADV_ID());
		reqParams.put("in_ADV_KIND", activity.advEntity.getADV_KIND());
		reqParams.put("in_ADV_DESCRIPTION", activity.advEntity.getADV_DESCRIPTION());
		reqParams.put("in_ADV_CLIENTTYPE", "2");
		reqParams.put("in_ADV_AREACODE", activity.advEntity.getADV_AREACODE());

		HttpReqEntity requestEntity = new HttpReqEntity();
		requestEntity.setReqParams(reqParams);
		requestEntity.setTransactionType(TransactionType.EstablishSessionWithOutUpdateWithOutError);
		requestEntity.setShowProgressDialogFlag(false);
		activity.thisActivity.doAsync(requestEntity, null, new RecordAdvCallback(this), new RecordAdvErrorCallback(this));
	}
}
