package com.icbc.im.setting;

import android.content.SharedPreferences;

import com.icbc.im.application.AppContext;

/** The IM account and the user's IM options, kept in one preference file. */
public class UserSettings {
	public String navHost = "";
	public int navPort;
	public String domain = "";
	public long userId;
	/** Hex of MD5(MD5(CMP password + domain)), the IM logon credential. */
	public String passwordHash = "";
	/** "true" while the user follows the online service (the floating icon is on). */
	public String followPublicAccount = "false";
	public String notifyFlag = "true";
	public String managerFlag = "0";
	public boolean loggedOut;
	public boolean offlineMode;
	public long lastResetTime;
	public boolean logonPending;
	private String logonTimeList = "";
	/** Span (ms) within which five logons in a row stop automatic connects. */
	private String timeSpan = "60000";
	/** How long (ms) after the last of those logons the stop lasts. */
	private String timeTolerance = "600000";

	private SharedPreferences prefs() {
		return AppContext.getInstance().getContext().getSharedPreferences("im_user_settings", 0);
	}

	public synchronized void load() {
		SharedPreferences p = prefs();
		navHost = p.getString("navHost", "");
		navPort = p.getInt("navPort", 0);
		domain = p.getString("domain", "");
		userId = p.getLong("userId", 0);
		passwordHash = p.getString("passwordHash", "");
		followPublicAccount = p.getString("followPublicAccount", "false");
		notifyFlag = p.getString("notifyFlag", "true");
		managerFlag = p.getString("managerFlag", "0");
		loggedOut = p.getBoolean("loggedOut", false);
		offlineMode = p.getBoolean("offlineMode", false);
		lastResetTime = p.getLong("lastResetTime", 0);
		logonTimeList = p.getString("logonTimeList", "");
		timeSpan = p.getString("timeSpan", timeSpan);
		timeTolerance = p.getString("timeTolerance", timeTolerance);
	}

	public synchronized void save() {
		prefs().edit().putString("navHost", navHost).putInt("navPort", navPort).putString("domain", domain)
				.putLong("userId", userId).putString("passwordHash", passwordHash)
				.putString("followPublicAccount", followPublicAccount).putString("notifyFlag", notifyFlag)
				.putString("managerFlag", managerFlag).putBoolean("loggedOut", loggedOut)
				.putBoolean("offlineMode", offlineMode).putLong("lastResetTime", lastResetTime)
				.putString("logonTimeList", logonTimeList).putString("timeSpan", timeSpan)
				.putString("timeTolerance", timeTolerance).commit();
	}

	public boolean hasAccount() {
		return userId > 0 && passwordHash != null && passwordHash.length() > 0;
	}

	public String getLogonTimeList() {
		return logonTimeList == null ? "" : logonTimeList;
	}

	public void setLogonTimeList(String list) {
		logonTimeList = list;
		save();
	}

	public String getTimeSpan() {
		return timeSpan;
	}

	public String getTimeTolerance() {
		return timeTolerance;
	}

	public boolean isOfflineMode() {
		return offlineMode;
	}

	/** Starts a new day: the logon history that throttles connects is cleared. */
	public void resetDaily() {
		lastResetTime = System.currentTimeMillis();
		logonTimeList = "";
		save();
	}

	/** "host:port" of the IM server. */
	public void setCmpAddress(String address) {
		int colon = address.lastIndexOf(':');
		navHost = colon < 0 ? address : address.substring(0, colon);
		navPort = colon < 0 ? 0 : Integer.parseInt(address.substring(colon + 1).trim());
	}

	public void setCmpDomain(String domain) {
		this.domain = domain;
	}

	public void setFloatIconFlag(String flag) {
		followPublicAccount = flag;
		save();
	}

	public void setLogonPending(boolean pending) {
		logonPending = pending;
	}

	public void setManagerFlag(String flag) {
		managerFlag = flag;
		save();
	}
}
