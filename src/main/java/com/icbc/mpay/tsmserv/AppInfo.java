/*
 * Holds the fields of one application; ComnTradeInfo fills it from the App elements of a query
 * answer. The AID is kept as bytes, while lifecycle and privileges are single bytes set only
 * through their own setters.
 */
package com.icbc.mpay.tsmserv;

import com.icbc.mpay.util.CommonMethods;

/**
 * 卡片或服务器上的应用记录
 */
public class AppInfo {
	private byte[] aid;
	private String name;
	private String status;
	private String version;
	private String appletid;
	private String zoneno;
	private byte lifecycle;
	private byte appPrevilages;

	public void setAid(String aid) {
		// Converts hex text to bytes with str2Bcd, the form ComnTradeInfo passes from the Aid
		// element.
		this.aid = CommonMethods.str2Bcd(aid);
	}

	public void setAid(byte[] aid) {
		// Keeps the given array itself rather than a copy.
		this.aid = aid;
	}

	public byte[] getAid() {
		return aid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAppletid() {
		return appletid;
	}

	public void setAppletid(String appletid) {
		this.appletid = appletid;
	}

	public String getZoneno() {
		return zoneno;
	}

	public void setZoneno(String zoneno) {
		this.zoneno = zoneno;
	}

	public byte getLifecycle() {
		return lifecycle;
	}

	public void setLifecycle(byte lifecycle) {
		this.lifecycle = lifecycle;
	}

	public byte getAppPrevilages() {
		return appPrevilages;
	}

	public void setAppPrevilages(byte appPrevilages) {
		this.appPrevilages = appPrevilages;
	}
}
