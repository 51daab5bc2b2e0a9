/*
 * Carries one backend reply: its result kind, an error code and message, a map of returned data
 * and, for file calls, raw bytes. The lookup helpers read nested maps stored under "opdata",
 * "publicMap" and "privateMap". getPublicValue and getStringValue upper-case the key and return ""
 * rather than null when the map or the entry is missing.
 */
package com.icbc.im.pojo;

import java.util.HashMap;

/** 和后台交互返回报文 */
public class HttpRespEntity {

	/** http请求的返回结果的类型 */
	public enum HttpRespResultType {
		/** 成功并且返回了正确的信息 */
		HTTP_REQUEST_OK,

		HTTP_REQUEST_OK_ERRORCODE,
		/** 报文交互失败(网络、or系统异常等) */
		HTTP_REQUEST_FAILED,

		/** 报文交互失败(网络、or系统异常等)，还通讯异常 返回非200 */
		HTTP_REQUEST_OK_NOT200,
		/***session失效*/
		HTTP_SESSION_ERROR
		
	}

	/** 结果 */
	private HttpRespResultType result;
	/** 错误码 */
	private String errorCode = "";
	/** 错误信息 */
	private String errorMessage = "";
	/*** 返回的列表 */
	private HashMap resultHashMap = new HashMap();

	/*** 如果是文件接口时,返回的文件内容 */
	private byte[] resultByte;

	public HttpRespEntity() {
	}

	public HttpRespEntity(HttpRespResultType result) {
		this.result = result;
	}

	public HttpRespEntity(HttpRespResultType result, HashMap resultHashMap,
			String errorCode, String errorMessage) {
		this.result = result;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		// A null map is ignored so the default empty map stays, and the lookup helpers do not
		// dereference null.
		if (resultHashMap != null) {
			this.resultHashMap = resultHashMap;
		}
	}

	/**
	 * The error code keeps its "" default.
	 */
	public HttpRespEntity(HttpRespResultType result, String errorMessage) {
		this.result = result;
		this.errorMessage = errorMessage;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getOpdata() {
		// Returns null when there is no "opdata" entry; a value that is not a HashMap throws
		// ClassCastException.
		return (HashMap<String, Object>) getResultHashMap().get("opdata");
	}

	@SuppressWarnings("unchecked")
	public String getPublicValue(String key) {
		String value = "";
		HashMap publicMap = (HashMap) resultHashMap.get("publicMap");
		if (publicMap == null) {
			value = "";
		} else {
			// The key is upper-cased, so "name" looks up "NAME"; a null key throws
			// NullPointerException, and a non-String value throws ClassCastException.
			value = (String) publicMap.get(key.toUpperCase());
			if (value == null) {
				value = "";
			}
		}
		return value;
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

	@SuppressWarnings("unchecked")
	public String getStringValue(String key) {
		String value = "";
		// Reads "privateMap", not "opdata", whatever the local name suggests; it otherwise behaves
		// like getPublicValue.
		HashMap opdata = (HashMap) resultHashMap.get("privateMap");
		if (opdata == null) {
			value = "";
		} else {
			value = (String) opdata.get(key.toUpperCase());
			if (value == null) {
				value = "";
			}
		}
		return value;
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
