/*
 * Holds the current server session (session id, page id, application id, WAP version) and login
 * details in one shared instance. It turns the session into a query string or a parameter map for
 * requests. parseSession fills that instance from a server reply map and also saves area and shake
 * switch settings into AppConfig. Setting the session flag notifies PushServiceHelper with
 * currentCisNum when the flag is "1" and with "" otherwise, so the number should be set before the
 * flag is turned on.
 */
package com.icbc.application;

import com.icbc.service.PushServiceHelper;

import java.util.HashMap;

public class SessionInfo {
	private static SessionInfo instance = null;
	private String sessionKeyOne;
	private String sessionKeyTwo;
	private String applicationId;
	private String wapVersion;
	private String custAuthenType;
	private String loginMode;
	private String shakeFlag;
	private String sessionFlag;
	/**
	 * Starts as "", and AppConfig builds per-number DeviceInfo keys from it.
	 */
	private String currentCisNum = "";

	private SessionInfo() {

	}

	public static synchronized SessionInfo getInstance() {
		// Creating the instance sets the flag to "0", which also sends PushServiceHelper an empty
		// string.
		if (instance == null) {
			instance = new SessionInfo();
			instance.setSessionFlag("0");
		}
		return instance;
	}

	/**
	 * Replaces the shared instance directly, without the flag step that getInstance performs;
	 * passing null makes the next getInstance build a fresh one.
	 */
	public static void setInstance(SessionInfo ins) {
		instance = ins;
	}

	public void setApplicationId(String value) {
		this.applicationId = value;
	}

	public String getApplicationId() {
		return this.applicationId;
	}

	public void setSessionKeyOne(String value) {
		this.sessionKeyOne = value;
	}

	public String getSessionKeyOne() {
		return this.sessionKeyOne;
	}

	public void setSessionKeyTwo(String value) {
		this.sessionKeyTwo = value;
	}

	public String getSessionKeyTwo() {
		return this.sessionKeyTwo;
	}

	public void setWapVersion(String value) {
		this.wapVersion = value;
	}

	public void setCustAuthenType(String value) {
		this.custAuthenType = value;
	}

	public void setLoginMode(String value) {
		this.loginMode = value;
	}

	public void setShakeFlag(String value) {
		this.shakeFlag = value;
	}

	public void setCurrentCisNum(String cisNum) {
		this.currentCisNum = cisNum;
	}

	public String getCurrentCisNum() {
		return this.currentCisNum;
	}

	public String getWapVersion() {
		return this.wapVersion;
	}

	public String getCustAuthenType() {
		return this.custAuthenType;
	}

	public String getShakeFlag() {
		return this.shakeFlag;
	}

	public String getLoginMode() {
		return this.loginMode;
	}

	public void setSessionFlag(String flag) {
		this.sessionFlag = flag;
		// The notification runs on every call, even when the flag value is unchanged.
		if (isSessionFlagOn())
			PushServiceHelper.sendImRequest(currentCisNum);
		else
			PushServiceHelper.sendImRequest("");
	}

	public String getSessionFlag() {
		return this.sessionFlag;
	}

	public void incrementSessionKeyTwo() {
		// Treats the page id as a number and adds one: "5" becomes "6". A null or non-numeric page
		// id is left as it was.
		try {
			int temp = Integer.parseInt(getSessionKeyTwo());
			setSessionKeyTwo(String.valueOf(temp + 1));
		} catch (Exception e) {
		}
	}

	public String toQueryString() {
		// Returns "0" only while the session id is null. parseSession stores "" for a missing id,
		// so the full string is still built after it. Values are appended unencoded, and a null
		// value appears as the text "null".
		if (getSessionKeyOne() == null) {
			return "0";
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append("dse_sessionId=");
			sb.append(getSessionKeyOne());
			sb.append("&dse_pageId=");
			sb.append(getSessionKeyTwo());

			sb.append("&dse_applicationId=");
			sb.append(getApplicationId());
			sb.append("&wapVersion=");
			sb.append(getWapVersion());
			return sb.toString();
		}
	}

	public HashMap<String, String> toParamMap() {
		HashMap<String, String> map;
		// Returns null instead of a map while there is no session id, so callers must check for
		// null.
		if (getSessionKeyOne() == null) {
			map = null;
		} else {
			map = new HashMap<String, String>();
			map.put("dse_sessionId", getSessionKeyOne());
			map.put("dse_pageId", getSessionKeyTwo());
			map.put("dse_applicationId", getApplicationId());
			map.put("wapVersion", getWapVersion());
		}

		return map;
	}

	public boolean isSessionFlagOn() {
		return "1".equals(this.sessionFlag);
	}

	/**
	 * The argument itself must be non-null. Each field is read in its own try block, so a missing
	 * "parameter" or "opdata" map, or a missing key, leaves that field at "" while the rest are
	 * still read.
	 */
	public static void parseSession(HashMap cancelAuthenMap) {
		HashMap paramMap = (HashMap) cancelAuthenMap.get("parameter");
		HashMap opData = (HashMap) cancelAuthenMap.get("opdata");
		String applicationId = "";
		try {
			applicationId = paramMap.get("dse_applicationId").toString();
		} catch (Exception ex) {
		}
		String sessionKey1;
		sessionKey1 = "";
		try {
			sessionKey1 = paramMap.get("dse_sessionId").toString();
		} catch (Exception ex) {
		}
		String sessionKey2 = "";
		try {
			sessionKey2 = paramMap.get("dse_pageId").toString();
		} catch (Exception ex) {
		}
		String wapVersion = "";
		try {
			wapVersion = paramMap.get("wapVersion").toString();
		} catch (Exception ex) {
		}

		try {
			Thread.sleep(200L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		try {
			String area = opData.get("currentAreaName").toString();
			String areaCode = opData.get("currentAreaCode").toString();
			// The area is saved only when both name and code are non-empty; saveCurrentArea then
			// also requests a menu advertisement update.
			if ((!area.equals("")) && (!areaCode.equals("")))
				AppConfig.getInstance().saveCurrentArea(area, areaCode);
		} catch (Exception ex) {
		}

		try {
			Thread.sleep(200L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		try {
			// Saved whenever the key is present, even when its value is empty.
			String shakeSwitch = opData.get("shakeSwitchFlag").toString();
			AppConfig.getInstance().setShakeSwitch(shakeSwitch);
		} catch (Exception ex) {
		}

		String custAuthenType = "";
		try {
			custAuthenType = opData.get("custAuthenType").toString();
		} catch (Exception ex) {
		}

		String cisNum = "";
		try {
			cisNum = opData.get("currentCISNum").toString();
		} catch (Exception ex) {
		}

		// Only these fields change; the session flag, login mode and shake flag keep their earlier
		// values.
		SessionInfo session = SessionInfo.getInstance();
		session.setApplicationId(applicationId);
		session.setSessionKeyOne(sessionKey1);
		session.setSessionKeyTwo(sessionKey2);
		session.setWapVersion(wapVersion);
		session.setCurrentCisNum(cisNum);
		session.setCustAuthenType(custAuthenType);
		// Stores back the same object getInstance returned, so the shared instance does not change
		// here.
		SessionInfo.setInstance(session);
	}
}
