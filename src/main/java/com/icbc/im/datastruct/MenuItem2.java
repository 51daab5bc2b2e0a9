/*
 * Holds one function of the forward-menu configuration as text fields, plus resolvedUrl, a URL
 * filled in later for the current user. Every field, including type and the switch, is a String,
 * so checks against the codes in the class comment compare text such as "0", not numbers.
 */
package com.icbc.im.datastruct;

/**
 * A function of the bank's forward-menu configuration, by function number. type: 1 web page, 2
 * command for the host app, 3 other, 5 balance reminder; switchFlag "0" = unavailable.
 */
public class MenuItem2 {
	private String funcNo;
	private String channel;
	private String funcUrlIpPort;
	private String switchFlag;
	private String forceCheck;
	/**
	 * menuType and type are separate fields, and the type codes in the class comment apply to
	 * type.
	 */
	private String menuType;
	private String type;
	private String url;
	private String funcDesc;
	private String level;
	private String channelId;
	private String versionNo;
	/** URL built for the current user by PublicAccountCardManager.loadMenuItem. */
	private String resolvedUrl;

	public String getFuncNo() {
		return funcNo;
	}

	public void setFuncNo(String funcNo) {
		this.funcNo = funcNo;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getFuncUrlIpPort() {
		return funcUrlIpPort;
	}

	public void setFuncUrlIpPort(String funcUrlIpPort) {
		this.funcUrlIpPort = funcUrlIpPort;
	}

	/**
	 * getSwitch and setSwitch read and write switchFlag. A null value is not "0", so under that
	 * rule it does not count as unavailable.
	 */
	public String getSwitch() {
		return switchFlag;
	}

	public void setSwitch(String switchFlag) {
		this.switchFlag = switchFlag;
	}

	public String getForceCheck() {
		return forceCheck;
	}

	public void setForceCheck(String forceCheck) {
		this.forceCheck = forceCheck;
	}

	public String getMenuType() {
		return menuType;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * url holds the address as configured and does not change when resolvedUrl is set.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFuncDesc() {
		return funcDesc;
	}

	public void setFuncDesc(String funcDesc) {
		this.funcDesc = funcDesc;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getVersionNo() {
		return versionNo;
	}

	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}

	public String getResolvedUrl() {
		return resolvedUrl;
	}

	public void setResolvedUrl(String resolvedUrl) {
		this.resolvedUrl = resolvedUrl;
	}
}
