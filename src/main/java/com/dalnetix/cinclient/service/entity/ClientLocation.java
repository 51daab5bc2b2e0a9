/*
 * A plain holder for a position, given either as coordinates or as a cell identity with an
 * address. Every number starts at 0 and every setter stores its argument unchanged. A 0 field may
 * mean the value was never set.
 */
package com.dalnetix.cinclient.service.entity;

/**
 * Where the user is: GPS latitude/longitude, or the cell (cid, lac, mcc, mnc) with its address.
 */
public class ClientLocation {
	private long latitude;
	private long longitude;
	private long cid;
	private long lac;
	private long mcc;
	private long mnc;
	/**
	 * Null until setAddress is called.
	 */
	private String address;

	/**
	 * Returns the latitude field despite the spelling of its name.
	 */
	public long getLatiude() {
		return latitude;
	}

	public void setLatitude(long latitude) {
		this.latitude = latitude;
	}

	public long getLongitude() {
		return longitude;
	}

	public void setLongitude(long longitude) {
		this.longitude = longitude;
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public long getLac() {
		return lac;
	}

	public void setLac(long lac) {
		this.lac = lac;
	}

	public long getMcc() {
		return mcc;
	}

	public void setMcc(long mcc) {
		this.mcc = mcc;
	}

	public long getMnc() {
		return mnc;
	}

	public void setMnc(long mnc) {
		this.mnc = mnc;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
