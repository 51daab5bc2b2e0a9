/*
 * Holds the outcome of one HTTP call: a result kind from the nested enum, a parsed response map,
 * optional raw bytes, and an error code and message. Each constructor fills in as much as the
 * caller has. errorCode and errorMessage start as empty strings and the map starts as an empty
 * HashMap, so on a new instance only result and resultByte can be null.
 */
package com.icbc.pojo;

import java.util.HashMap;

public class HttpRespEntity {
	private HttpRespResultType result;
	private HashMap resultHashMap = new HashMap();
	private byte[] resultByte;
	private String errorCode = "";
	private String errorMessage = "";
	public enum HttpRespResultType {
		HTTP_REQUEST_OK,//成功
		HTTP_REQUEST_OK_ERRORCODE,//成功，RTOS错误码<>"000000"
		HTTP_REQUEST_FAILED,//失败
		HTTP_REQUEST_OK_NOT200,//成功但http status code不等于200
		HTTP_SESSION_ERROR;//会话错误，需要重新登录
	}
	
	public HttpRespEntity() {
	}
	
	public HttpRespEntity(HttpRespResultType result) {
		this.result = result;
	}
	
	public HttpRespEntity(HttpRespResultType result,String errorMessage) {
		this.result = result;
		this.errorMessage = errorMessage;
	}

	public HttpRespEntity(HttpRespResultType result, HashMap resultHashMap,String errorCode, String errorMessage) {
		this.result = result;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		// A null map is ignored so the empty default stays, which lets getOpdata call containsKey
		// without a null check.
		if (resultHashMap != null)
			this.resultHashMap = resultHashMap;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Returns the "opdata" entry, or a new empty map when the key is absent. A value of another
	 * class throws ClassCastException at the cast, and a key mapped to null returns null.
	 */
	public HashMap<String, Object> getOpdata() {
		if (getResultHashMap().containsKey("opdata"))
			return (HashMap<String, Object>) getResultHashMap().get("opdata");
		else
			return new HashMap<String, Object>();
	}

	public HttpRespResultType getResult() {
		return result;
	}
	public byte[] getResultByte() {
		return resultByte;
	}
	public HashMap getResultHashMap() {
		return resultHashMap;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public void setResult(HttpRespResultType result) {
		this.result = result;
	}
	public void setResultByte(byte[] resultByte) {
		this.resultByte = resultByte;
	}
	public void setResultHashMap(HashMap resultHashMap) {
		this.resultHashMap = resultHashMap;
	}
}
