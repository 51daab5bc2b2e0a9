/*
 * Advertisement record of twelve strings, all set by one constructor; ADV_ID, ADV_KIND and
 * ADV_AREACODE have getters but no setters, so they keep their constructor values, while the other
 * getter-backed fields can be replaced later.
 */
package com.icbc.pojo;

// 广告
public class AdvEntity {
	private String ID;
	private String ADV_ID;
	private String ADV_KIND;
	private String ADV_DESCRIPTION;
	private String ADV_SHOW;
	private String ADV_PICPATH;
	private String ADV_LOCALPICPATH;
	private String ADV_AREACODE;
	private String ADV_URLTYPE;
	private String ADV_URL;
	/**
	 * Dates are kept as raw strings; nothing here parses them or checks that the begin date comes
	 * before the end date.
	 */
	private String ADV_BEGINDATE;
	private String ADV_ENDDATE;

	/**
	 * Arguments come in the same order as the fields and are stored without checks, so null or
	 * empty values pass through unchanged to the getters.
	 */
	public AdvEntity(String ID, String ADV_ID, String ADV_KIND, String ADV_DESCRIPTION, String ADV_SHOW,
			String ADV_PICPATH, String ADV_LOCALPICPATH, String ADV_AREACODE, String ADV_URLTYPE, String ADV_URL,
			String ADV_BEGINDATE, String ADV_ENDDATE) {
		this.ID = ID;
		this.ADV_ID = ADV_ID;
		this.ADV_KIND = ADV_KIND;
		this.ADV_DESCRIPTION = ADV_DESCRIPTION;
		this.ADV_SHOW = ADV_SHOW;
		this.ADV_PICPATH = ADV_PICPATH;
		this.ADV_LOCALPICPATH = ADV_LOCALPICPATH;
		this.ADV_AREACODE = ADV_AREACODE;
		this.ADV_URLTYPE = ADV_URLTYPE;
		this.ADV_URL = ADV_URL;
		this.ADV_BEGINDATE = ADV_BEGINDATE;
		this.ADV_ENDDATE = ADV_ENDDATE;
	}

	public String getADV_ID() {
		return ADV_ID;
	}

	public String getADV_KIND() {
		return ADV_KIND;
	}

	public String getADV_DESCRIPTION() {
		return ADV_DESCRIPTION;
	}

	public void setADV_DESCRIPTION(String value) {
		ADV_DESCRIPTION = value;
	}

	public String getADV_SHOW() {
		return ADV_SHOW;
	}

	public void setADV_SHOW(String value) {
		ADV_SHOW = value;
	}

	public String getADV_PICPATH() {
		return ADV_PICPATH;
	}

	public void setADV_PICPATH(String value) {
		ADV_PICPATH = value;
	}

	public String getADV_LOCALPICPATH() {
		return ADV_LOCALPICPATH;
	}

	public void setADV_LOCALPICPATH(String value) {
		ADV_LOCALPICPATH = value;
	}

	public String getADV_AREACODE() {
		return ADV_AREACODE;
	}

	public String getADV_URLTYPE() {
		return ADV_URLTYPE;
	}

	public void setADV_URLTYPE(String value) {
		ADV_URLTYPE = value;
	}

	public String getADV_URL() {
		return ADV_URL;
	}

	public void setADV_URL(String value) {
		ADV_URL = value;
	}

	public String getADV_BEGINDATE() {
		return ADV_BEGINDATE;
	}

	public void setADV_BEGINDATE(String value) {
		ADV_BEGINDATE = value;
	}

	public String getADV_ENDDATE() {
		return ADV_ENDDATE;
	}

	public void setADV_ENDDATE(String value) {
		ADV_ENDDATE = value;
	}
}
