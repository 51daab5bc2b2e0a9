/*
 * Runnable posted by AdvManager.requestMenuAdvUpdate that sends the main-menu ad request without a
 * progress dialog, answered by MenuAdvUpdateCallback and, on error, NoopMenuAdvCallback.
 */
package com.icbc.service;

import com.icbc.application.AppConfig;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.pojo.HttpReqEntity;

import java.util.HashMap;

/**
 * 主菜单广告更新任务
 */
class MenuAdvUpdateTask implements Runnable {
	final AdvManager manager;
	
	MenuAdvUpdateTask(AdvManager manager) {
		this.manager = manager;
	}
	
	public void run() {
		HashMap<String, String> reqParms = new HashMap<String, String>();
		reqParms.put("token", "updateadv");
		reqParms.put("netType", "59");
		// The DirectBank client type sends its own tranFlag with the fixed area code "0000"; other
		// clients send the current area code from AppConfig.
		if (Constants.clientVersionType == ClientVersionType.DirectBank) {
			reqParms.put("tranFlag", "71");
			reqParms.put("in_ADV_AREACODE", "0000");
		} else {
			reqParms.put("tranFlag", "7");
			reqParms.put("in_ADV_AREACODE", AppConfig.getInstance().getCurrentAreaCode());
		}
		
		HttpReqEntity reqEntity = new HttpReqEntity();
		reqEntity.setReqParams(reqParms);
		reqEntity.setTransactionType(TransactionService.TransactionType.EstablishSessionWithOutUpdateWithOutError);
		reqEntity.setShowProgressDialogFlag(false);
		
		HttpRequestTask task = new HttpRequestTask(this.manager.context, reqEntity, null, 

				new MenuAdvUpdateCallback(this), new NoopMenuAdvCallback(this));
		
		task.execute((Void[]) null);	
	}
}
