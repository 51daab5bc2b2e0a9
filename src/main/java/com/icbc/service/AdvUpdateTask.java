/*
 * Runnable posted by AdvManager.requestAdvUpdate that sends the loading-ad request in the
 * background without a progress dialog. The tranFlag depends on the client version type; the
 * answer goes to AdvUpdateCallback and errors to NoopAdvCallback, both reaching the manager
 * through this task's manager field.
 */
package com.icbc.service;

import com.icbc.application.Constants;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.pojo.HttpReqEntity;

import java.util.HashMap;

class AdvUpdateTask implements Runnable {
	final AdvManager manager;
	
	AdvUpdateTask(AdvManager manager) {
		this.manager = manager;
	}
	
	public void run() {
		HashMap<String, String> reqParms = new HashMap<String, String>();
		reqParms.put("token", "updateadv");
		reqParms.put("netType", "59");
		if (Constants.clientVersionType == ClientVersionType.DirectBank) {
			reqParms.put("tranFlag", "61");
		} else {
			reqParms.put("tranFlag", "6");
		}
		
		HttpReqEntity reqEntity = new HttpReqEntity();
		reqEntity.setReqParams(reqParms);
		reqEntity.setTransactionType(TransactionService.TransactionType.EstablishSessionWithOutUpdateWithOutError);
		reqEntity.setShowProgressDialogFlag(false);
		
		HttpRequestTask task = new HttpRequestTask(this.manager.context, reqEntity, null, 
				new AdvUpdateCallback(this), new NoopAdvCallback(this));
		
		task.execute((Void[]) null);	
	}
}
