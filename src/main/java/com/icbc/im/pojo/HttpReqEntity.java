/*
 * Holds one request to the backend: operation name, input parameters, target URL, transaction type
 * and whether a progress dialog is shown. It has plain getters and setters with no checks. The
 * defaults are the progress dialog on and the Normal transaction type.
 */
package com.icbc.im.pojo;

import com.icbc.service.TransactionService.TransactionType;

import java.util.HashMap;
import java.util.Map;

/** 和后台交互请求报文 */
public class HttpReqEntity {

	/**
	 * This is separate from reqParams; the two-argument constructor fills only reqParams, so
	 * params stays null until setParams is called.
	 */
	private Map<String, String> params;
	private String opName;
	/** 输入的参数 */
	private HashMap reqParams;

	/** 是否显示进度框 */
	private boolean showProgressDialogFlag = true;
	private TransactionType transactionType = TransactionType.Normal;
	private String url;

	/**
	 * Leaves opName, both maps and url null.
	 */
	public HttpReqEntity() {
	}

	public HttpReqEntity(String opName, HashMap reqParams) {
		super();
		this.opName = opName;
		this.reqParams = reqParams;
	}

	public String getOpName() {
		return opName;
	}

	public Map<String, String> getParams() {
		return params;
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
