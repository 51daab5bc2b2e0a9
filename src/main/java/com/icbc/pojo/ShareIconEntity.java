/*
 * Describes one sharing target by platform name, display name and a map of share parameters. From
 * the name it derives a drawable resource id and a short code.
 */
package com.icbc.pojo;

import cn.sharesdk.sina.weibo.SinaWeibo;

import com.icbc.application.ICBCApplication;

import java.io.Serializable;
import java.util.HashMap;

public class ShareIconEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String platformName;//平台名称，如"SinaWeibo"
	private String platformDisplayName;//显示名称
	private HashMap<String, Object> ShareParamsHashMap;
	
	public ShareIconEntity(String platformName, String platformDisplayName, HashMap<String, Object> ShareParamsHashMap) {
		this.platformName =  platformName;
		this.platformDisplayName = platformDisplayName;
		this.ShareParamsHashMap = ShareParamsHashMap;
	}

	/**
	 * Looks up a drawable named "logo_" plus the lowercased platform name, so "SinaWeibo" looks
	 * for logo_sinaweibo. Resources.getIdentifier returns 0 when no such drawable exists, and a
	 * null platformName throws NullPointerException.
	 */
	public int getIconResource() {
		return ICBCApplication.getInstance().getResources().getIdentifier("logo_" + platformName.toLowerCase(), "drawable",ICBCApplication.getInstance().getPackageName());
	}

	public String getPlatformDisplayName() {
		return platformDisplayName;
	}

	public String getPlatformName() {
		return platformName;
	}

	public String getPortalStoName() {
		// Only a name equal to SinaWeibo.NAME maps to "weibo"; every other platform gets "".
		return platformName.equals(SinaWeibo.NAME) ? "weibo" : "";
	}

	public HashMap<String, Object> getShareParamsHashMap() {
		return ShareParamsHashMap;
	}

	public void setPlatformDisplayName(String platformDisplayName) {
		this.platformDisplayName = platformDisplayName;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public void setShareParamsHashMap(HashMap<String, Object> shareParamsHashMap) {
		ShareParamsHashMap = shareParamsHashMap;
	}
}
