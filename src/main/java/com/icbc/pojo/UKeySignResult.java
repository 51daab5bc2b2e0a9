/*
 * Holds the code, message and signature text of one signing run. The defaults of 0 and "" mean a
 * new instance looks like a success with an empty signature until the setters fill it in.
 */
package com.icbc.pojo;

import java.io.Serializable;

public class UKeySignResult implements Serializable {
	/** UID */
	private static final long serialVersionUID = -3030221100414962121L;
	
	private int resultCode = 0;//签名运行结果，0表示成功
	private String resultMsg = "";//结果描述
	private String signString = "";//生成的签名
	
	public int getResultCode() {
		return resultCode;
	}
	
	public String getResultMsg() {
		return resultMsg;
	}
	
	public String getSignString() {
		return signString;
	}
	
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	
	public void setSignString(String signString) {
		this.signString = signString;
	}
}
