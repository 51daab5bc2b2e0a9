/*
 * Static wrappers over PreferenceDao that store settings as ClientInfo rows, with the name as key,
 * the value in the code field and an optional remark.
 */
package com.icbc.im.connection;

import com.icbc.im.database.PreferenceDao;
import com.icbc.im.datastruct.ClientInfo;

import java.util.HashMap;

public class PreferenceHelper {

	public PreferenceHelper() {
	}

	/**
	 * findValue receives the default itself. A null result from it becomes an empty string, so
	 * callers never get null; getValueOrEmpty does the same.
	 */
	public static String getValue(String name, String defaultValue) {
		String value = PreferenceDao.getInstance().findValue(name,
				defaultValue);
		return value == null ? "" : value;
	}

	public static HashMap<String, String> getAllValues() {
		return PreferenceDao.getInstance().getAllValues();
	}

	/**
	 * Writers are synchronized on the class, so putValue and removeValue never overlap; readers
	 * take no lock.
	 */
	public static synchronized void putValue(String name, String value, String remark) {
		ClientInfo clientInfo = new ClientInfo();
		clientInfo.setName(name);
		clientInfo.setCode(value);
		clientInfo.setRemark(remark);
		PreferenceDao.getInstance().save(clientInfo);
	}

	public static String getValueOrEmpty(String key, String defaultValue) {
		String value_ = PreferenceDao.getInstance().findValue(key,
				defaultValue);
		return value_ == null ? "" : value_;
	}

	/**
	 * 移除配置项
	 */
	public static synchronized void removeValue(String name, String value) {
		ClientInfo clientInfo = new ClientInfo();
		clientInfo.setName(name);
		clientInfo.setCode(value);
		PreferenceDao.getInstance().remove(clientInfo);
	}
}
