/*
 * Holds a client's name, code and remark; the remark setter stores an empty string for null, so
 * getRemark returns null only before any call to it.
 */
package com.icbc.im.datastruct;

public class ClientInfo {
	private String name;
	private String code;
	private String remark;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		if (remark == null)
			this.remark = "";
		else
			this.remark = remark;
	}
}
