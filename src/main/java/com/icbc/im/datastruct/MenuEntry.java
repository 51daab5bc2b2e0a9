/*
 * Holds one public-account menu entry as strings, plus its owner's user id and a list of
 * sub-entries. A menu therefore forms a two-level tree: top-level entries carry their children in
 * this list, and each child's key names its parent's id.
 */
package com.icbc.im.datastruct;

import java.util.ArrayList;

/**
 * One entry of a public account's menu. id = no + subno (the function number); key = the id of the
 * top-level entry it belongs to; flag "1" top level, "2" sub-entry.
 */
public class MenuEntry {
	private long userId;
	private String id;
	private String key;
	private String flag;
	private String type;
	private String name;
	private String url;
	private String secretKey;
	private String auth;
	private final ArrayList<MenuEntry> children = new ArrayList<MenuEntry>();

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * The getter and setter have different names, getMenuId and setId, but both use the id field.
	 */
	public String getMenuId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	/**
	 * Returns the live list, which is never null; entries added to it become this entry's
	 * children.
	 */
	public ArrayList<MenuEntry> getChildren() {
		return children;
	}
}
