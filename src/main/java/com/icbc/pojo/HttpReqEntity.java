/*
 * Describes one outgoing request: an operation name, a raw parameter map, a separate string map, a
 * URL, and settings for the progress dialog and the transaction type. Callers fill it through the
 * two-argument constructor or the setters, and later read it back through the getters. Nothing is
 * validated or copied.
 */
package com.icbc.pojo;

import com.icbc.service.TransactionService.TransactionType;
import com.icbc.view.ICBCDialog.ProgressDialogType;

import java.util.HashMap;
import java.util.Map;

public class HttpReqEntity {
	private String opName;
	/**
	 * Raw HashMap, so keys and values are unchecked. The constructor and setter keep the caller's
	 * own map, so later changes by the caller show through.
	 */
	private HashMap reqParams;
	private Map<String, String> params;//RTOS参数
	private boolean showProgressDialogFlag = true;//显示进度提示对话框
	private ProgressDialogType progressDialogType = ProgressDialogType.Normal;//进度提示对话框类型
	private TransactionType transactionType = TransactionType.Normal;//交易类型
	private String url;
	
	/**
	 * Leaves opName, reqParams, params and url null, while the dialog flag and both enum fields
	 * keep their defaults.
	 */
	public HttpReqEntity() {
		
	}

	public HttpReqEntity(String opName, HashMap reqParams) {
		this.opName = opName;
		this.reqParams = reqParams;
	}
	
	public String getOpName() {
		return opName;
	}
	
	public Map<String, String> getParams() {
		return params;
	}

	public ProgressDialogType getProgressDialogType() {
		return progressDialogType;
	}

	public HashMap getReqParams() {
		return reqParams;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}
	
	public String getUrl() {
		return url;
	}

	public boolean isShowProgressDialogFlag() {
		return showProgressDialogFlag;
	}
	
	public void setOpName(String opName) {
		this.opName = opName;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public void setProgressDialogType(ProgressDialogType progressDialogType) {
		this.progressDialogType = progressDialogType;
	}

	public void setReqParams(HashMap reqParams) {
		this.reqParams = reqParams;
	}

	public void setShowProgressDialogFlag(boolean showProgressDialogFlag) {
		this.showProgressDialogFlag = showProgressDialogFlag;
	}

	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
}
