/*
 * Holds app-wide settings behind one lazily created instance. Most values live in a ConfigDao
 * key-value store and some in DeviceInfo's saved values. Creating the instance runs init, which
 * builds the store and writes the main and portal base URLs from Constants, so those stored URLs
 * are reset whenever the instance is created. The main URL, portal URL, shake switch and
 * verify-code flag are also kept in fields that take priority over storage; the upload-push-log
 * switch, cached tag, start inject type and initialized flag live only in memory. saveServerConfig
 * copies a server reply map into the setters, and the URL getters append fixed paths to the main
 * or portal URL.
 */
package com.icbc.application;

import com.icbc.database.ConfigDao;
import com.icbc.util.DeviceInfo;
import com.icbc.util.ParamUtils;
import com.icbc.service.AdvManager;

import java.util.HashMap;
import java.util.Iterator;

public class AppConfig {
	private static AppConfig instance = null;

	/**
	 * Backing store for most settings. Only init assigns it, so every store-based method needs the
	 * instance obtained through getInstance.
	 */
	private ConfigDao store;
	private String cachedTag = "";
	/**
	 * In-memory copy of the verify-code flag. An empty value means not yet loaded, which makes
	 * getVerifyCodeFlag read it from DeviceInfo.
	 */
	private String verifyCodeFlag = "";
	private Constants.StartInjectType startInjectType;
	/**
	 * Cached base URLs: getMainUrl and getPortalUrl reload these from the store whenever they are
	 * null or empty.
	 */
	private String mainUrl;
	private String portalUrl;
	/**
	 * In-memory shake switch; when it is non-empty, getShakeSwitch returns it instead of the
	 * stored value.
	 */
	private String shakeSwitch;
	/**
	 * Kept only in memory and never written to storage, so it starts empty in each process until
	 * saveServerConfig sets it.
	 */
	private String uploadPushLogSwitch;
	private boolean initialized;

	private AppConfig() {

	}

	public void setStartInjectType(Constants.StartInjectType startInjectType) {
		this.startInjectType = startInjectType;
	}

	public Constants.StartInjectType getStartInjectType() {
		return this.startInjectType;
	}

	public void setWelcomeDisplayFlag(String display) {
        // The key ends with the value of SessionInfo's getCurrentCisNum, so each number gets its
        // own flag; that number must be set before calling, and getWelcomeDisplayFlag builds the
        // same key to read it back.
        DeviceInfo.saveValue("WelcomeDisplayFlag_"
                + SessionInfo.getInstance().getCurrentCisNum(),
				display);
	}

	public String getWelcomeDisplayFlag() {
        return DeviceInfo.getValue("WelcomeDisplayFlag_"
                + SessionInfo.getInstance().getCurrentCisNum());
	}

	/**
	 * Synchronized so that concurrent first calls create and initialize only one instance; init
	 * runs before the instance is returned.
	 */
	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
			instance.init();
		}
		return instance;
	}

	public void setSdCardPath(String path) {
		this.store.setConfig("SD_CARD_PATH", path);
	}

	public String getSdCardPath() {
		return this.store.getConfig("SD_CARD_PATH");
	}

	/**
	 * Runs once, right after construction. The store must exist before setMainUrl and setPortalUrl
	 * run, because both write to it.
	 */
	private void init() {
		this.store = new ConfigDao();
		setMainUrl(Constants.secureWapUrl + "");
		setPortalUrl(Constants.wapUrl + "");
	}

	public void saveCurrentArea(String currentAreaName, String currentAreaCode) {
		this.store.setConfig("CURRENT_AREA", currentAreaName);
		this.store.setConfig("CURRENT_AREA_CODE", currentAreaCode);
		// Runs only after both area values have been written to the store.
		new AdvManager().requestMenuAdvUpdate();
	}

	public String getCurrentArea() {
		String result = this.store.getConfig("CURRENT_AREA");
		if ("".equals(result))
			result = "";
		return result;
	}

	public String getCurrentAreaCode() {
		String result = this.store.getConfig("CURRENT_AREA_CODE");
		// An empty stored code reads as "0", so callers always get a non-empty code.
		if ("".equals(result))
			result = "0";
		return result;
	}

	public String getShakeSwitch() {
		// The field wins when it holds text; otherwise the stored value is returned, but it is not
		// copied into the field.
		if (this.shakeSwitch != null && this.shakeSwitch.length() > 0) {
			return this.shakeSwitch;
		}
		return this.store.getConfig("SHAKE_SWITCH");
	}

	public void setShakeSwitch(String shakeswitch) {
		this.shakeSwitch = shakeswitch;
		this.store.setConfig("SHAKE_SWITCH", shakeswitch);
	}
	
	public String getUploadPushLogSwitch()
	{
		// Null and empty both come back as "", so callers never receive null here.
		if(this.uploadPushLogSwitch!=null&&this.uploadPushLogSwitch.length()>0) {
			return this.uploadPushLogSwitch;
		}
		return "";
	}
	
	public void setUploadPushLogSwitch(String uploadswitch)
	{	
		this.uploadPushLogSwitch = uploadswitch;
	}

	public String getSaveLoginIdFlag() {
		return DeviceInfo
                .getValue("SaveLoginIdFlag");
	}

	public void setSaveLoginIdFlag(String flag) {
		DeviceInfo.saveValue("SaveLoginIdFlag",
				flag);
	}

	public void setSaveLoginId(String mobileno) {
        DeviceInfo.saveValue(
                "SaveLoginId",
                ParamUtils.defaultIfNull(mobileno, ""));
	}

	public String getSavedMobileNo() {
        String result = ParamUtils.defaultIfNull(DeviceInfo
                                .getValue("SaveLoginId"),
                "");

		// Falls back to the older store key only when DeviceInfo holds nothing for the saved login
		// id.
		if ("".equals(result))
			result = this.store.getConfig("SAVE_MOBILE_NO");
		return result;
	}

	public void setFirstLaunch(boolean firstLaunchFlag) {
		this.store.setBooleanConfig("FIRST_LAUNCH_APP_FLAG", firstLaunchFlag);
	}

	public boolean isFirstLaunch() {
		return this.store.getBooleanConfig("FIRST_LAUNCH_APP_FLAG");
	}

	public void setMainIntroClicked(boolean clicked) {
        DeviceInfo.saveValue("MainIntroClickFlag",
                String.valueOf(clicked));
	}

	public boolean isMainIntroClicked() {
        // Boolean.parseBoolean returns true only for "true" (ignoring case), so an unset or null
        // value reads as false.
        return Boolean.parseBoolean(DeviceInfo
                    .getValue("MainIntroClickFlag"));
    }

	public void setBindMobileNeverTip(boolean flag) {
		this.store.setBooleanConfig("BIND_MOBILE_NEVER_TIP_FLAG", flag);
	}

	public boolean isBindMobileNeverTip() {
		return this.store.getBooleanConfig("BIND_MOBILE_NEVER_TIP_FLAG");
	}

	public void setServerVersionCode(String value) {
		this.store.setConfig("SERVER_VERSION_CODE", value);
	}

	public String getServerVersionCode() {
		return this.store.getConfig("SERVER_VERSION_CODE");
	}

	public void setServerVersionName(String value) {
		this.store.setConfig("SERVER_VERSION_NAME", value);
	}

	public String getServerVersionName() {
		return this.store.getConfig("SERVER_VERSION_NAME");
	}

	public void setUpdateApkUrl(String value) {
		// Null becomes "" before storing, and getUpdateApkUrl applies the same default when
		// reading.
		String url = ParamUtils.defaultIfNull(value, "");
		this.store.setConfig("UPDATE_APK_URL", url);
	}

	public String getUpdateApkUrl() {
		String url = this.store.getConfig("UPDATE_APK_URL");
        return ParamUtils.defaultIfNull(url, "");
	}

	public void setUpdateRegSelfApkUrl(String value) {
		this.store.setConfig("UPDATE_REGSELF_APK_URL", value);
	}

	public String getUpdateDirectBankApkUrl() {
		String url = this.store.getConfig("UPDATE_DIRECTBANK_APK_URL");
		return url;
	}

	public void setUpdateDirectBankApkUrl(String value) {
		this.store.setConfig("UPDATE_DIRECTBANK_APK_URL", value);
	}

	public String getForceUpdate() {
		return this.store.getConfig("FORCE_UPDATE");
	}

	public void setForceUpdate(String value) {
		this.store.setConfig("FORCE_UPDATE", value);
	}

	public String getFeiliaoOpenFlag() {
		return this.store.getConfig("FEILIAO_OPEN_FLAG");
	}

	public void setFeiliaoOpenFlag(String value) {
		this.store.setConfig("FEILIAO_OPEN_FLAG", value);
	}

	public String getFeiliaoUrl() {
		return this.store.getConfig("FEILIAO_URL");
	}

	public void setFeiliaoUrl(String value) {
		this.store.setConfig("FEILIAO_URL", value);
	}

	public String getContactRobotUrl() {
		String result = this.store.getConfig("CONTACT_ROBOT_URL");
		return ParamUtils.defaultIfNull(result, "");
	}

	public void setContactRobotUrl(String value) {
		value = ParamUtils.defaultIfNull(value, "");
		this.store.setConfig("CONTACT_ROBOT_URL", value);
	}

	public String getFeiliaoName() {
		return this.store.getConfig("FEILIAO_NAME");
	}

	public void setFeiliaoName(String value) {
		this.store.setConfig("FEILIAO_NAME", value);
	}

	public String getFeiliaoPackageName() {
		return this.store.getConfig("FEILIAO_PACKAGENAME");
	}

	public void setFeiliaoPackageName(String value) {
		this.store.setConfig("FEILIAO_PACKAGENAME", value);
	}

	public int getMainMenuAdvSleepTime() {
		// Falls back to 7 when the stored text is missing, non-numeric or not positive: "12" gives
		// 12, while "0" or "abc" both give 7.
		int result;
		try {
			String value = this.store.getConfig("MAIN_MENU_ADV_SLEEP_TIME");
			result = Integer.parseInt(value);
			if (result <= 0)
				result = 7;

		} catch (Exception e) {
			result = 7;
		}

		return result;
	}

	public void setMainMenuAdvSleepTime(String value) {
		this.store.setConfig("MAIN_MENU_ADV_SLEEP_TIME", value);
	}

	public void setKeyboardType(String value) {
		this.store.setConfig("SAFE_KEYBOARD_TYPE", value);
	}

	public boolean[] getSafeKeyboardFlags() {
		// Returns three flags. An empty stored type gives {false, true, true}; otherwise each
		// colon-separated field is true only when it is exactly "1".
		boolean[] result = new boolean[3];

		String typeStr = this.store.getConfig("SAFE_KEYBOARD_TYPE");
		if ("".equals(typeStr)) {
			// defaults when no keyboard type has been stored
			result[0] = false;
			result[1] = true;
			result[2] = true;
		} else {
			// The stored text needs at least three colon-separated fields; for example, "1:0:1"
			// yields {true, false, true}.
			String array[] = typeStr.split(":");
			result[0] = array[0].equals("1") ? true : false;
			result[1] = array[1].equals("1") ? true : false;
			result[2] = array[2].equals("1") ? true : false;
		}

		return result;
	}

	/**
	 * Updates the field as well as the store, so getMainUrl returns the new value without reading
	 * the store; setPortalUrl works the same way.
	 */
	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
		this.store.setConfig("MAIN_URL", mainUrl);
	}

	public boolean isInitialized() {
		return this.initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public String getMainUrl() {
		// Loads from the store only when the field is null or empty, then keeps that result in the
		// field for later calls.
		if ((this.mainUrl == null) || (this.mainUrl.length() == 0)) {
			this.mainUrl = this.store.getConfig("MAIN_URL");
		}
		return this.mainUrl;
	}

	public void setPortalUrl(String portal) {
		this.portalUrl = portal;
		this.store.setConfig("PORTAL_URL", portal);
	}

	public String getPortalUrl() {
		if ((this.portalUrl == null) || (this.portalUrl.length() == 0)) {
			this.portalUrl = this.store.getConfig("PORTAL_URL");
		}
		return this.portalUrl;
	}

	public void setAllConfigSha1(String value) {
		this.store.setConfig("ALL_CONFIG_SHA1", value);
	}

	public String getAllConfigSha1() {
		return this.store.getConfig("ALL_CONFIG_SHA1");
	}

	public void setAllConfig(String value) {
		this.store.setConfig("ALL_CONFIG", value);
	}

	public String getAllConfig() {
		return this.store.getConfig("ALL_CONFIG");
	}

	public void setConfigJson(String value) {
		this.store.setConfig("CONFIG_JSON", value);
	}

	public String getConfigJson() {
		return this.store.getConfig("CONFIG_JSON");
	}

	public void setMenuJson(String value) {
		this.store.setConfig("MENU_JSON", value);
	}

	public String getMenuJson() {
		return this.store.getConfig("MENU_JSON");
	}

	public void setMoreAppUrl(String value) {
		value = ParamUtils.defaultIfNull(value, "");
		this.store.setConfig("MORE_APP_URL", value);
	}

	public String getMoreAppUrl() {
		String result = this.store.getConfig("MORE_APP_URL");
		return ParamUtils.defaultIfNull(result, "");
	}

	public void setClientDownloadPageUrl(String value) {
		value = ParamUtils.defaultIfNull(value, "");
		this.store.setConfig("CLIENT_DOWNLOAD_PAGE_URL", value);
	}

	public String getClientDownloadPageUrl() {
		String result = this.store.getConfig("CLIENT_DOWNLOAD_PAGE_URL");
		return ParamUtils.defaultIfNull(result, "");
	}

	public void setInjectXml(String value) {
		this.store.setConfig("INJECT_XML", value);
	}

	public String getInjectXml() {
		return this.store.getConfig("INJECT_XML");
	}

	public void setContactJson(String value) {
		this.store.setConfig("CONTACT_JSON", value);
	}

	public String getContactJson() {
		return this.store.getConfig("CONTACT_JSON");
	}

	/**
	 * The URL getters from here on append a fixed path to getMainUrl, except getLifeMobileImgUrl,
	 * getMobileLifeB2CUrl and getDebugInfoUrl, which use getPortalUrl. getMerchantImgUrl and
	 * getMerchantImgUrlAlt build the same address.
	 */
	public String getJspReqUrl() {
		return getMainUrl() + "/servlet/WAPJspReqServlet";
	}

	public String getReqUrl() {
		return getMainUrl() + "/servlet/WAPReqServlet";
	}

	public String getEstablishSessionUrl() {
		return getMainUrl() + "/servlet/WAPEstablishSessionServlet";
	}

	public String getWapConfigUrl() {
		return getMainUrl() + "/WapConfigServlet";
	}

	public String getDirectBankConfigUrl() {
		return getMainUrl() + "/DirectBankConfigServlet";
	}

	public String getMerchantImgUrl() {
		return getMainUrl() + "/servlet/WAPMerchantImgServlet";
	}

	public String getLifeMobileImgUrl() {
		return getPortalUrl() + "/servlet/WAPLifeMobileImgServlet";
	}

	public String getMessageUrl() {
		return getMainUrl() + "/messageServlet";
	}

	public String getMerchantImgUrlAlt() {
		return getMainUrl() + "/servlet/WAPMerchantImgServlet";
	}

	public String getB2CUrl() {
		return getMainUrl() + "/servlet/WAPB2CPayServlet";
	}

	public String getMobileLifeB2CUrl() {
		return getPortalUrl() + "/servlet/WAPB2CPayServlet";
	}

	public String getQrCodeUrl() {
		return getMainUrl() + "/servlet/WAPQRCodeImgServlet";
	}

	public String getTsmServerUrl() {
		return getMainUrl() + "/TsmServlet";
	}

	public String getServiceNumber() {
		return "95588";
	}

	public String getDebugInfoUrl() {
		return getPortalUrl() + "/DebugInfoServlet";
	}

	public String getBaseUrl() {
		// Same text as getMainUrl, including its lazy reload from the store.
		return getMainUrl() + "";
	}

	public void setResetLogonPwdFlag(String value) {
        DeviceInfo.saveValue("ResetLogonPwdFlag",
				value);
	}

	public String getResetLogonPwdFlag() {
		return DeviceInfo
                .getValue("ResetLogonPwdFlag");
	}

    public void setAutoBindFlag(String value) {
        DeviceInfo.saveValue("AutoBindFlag", value);
    }

    public String getAutoBindFlag() {
        return DeviceInfo.getValue("AutoBindFlag");
    }

    public void setCachedTag(String value) {
        this.cachedTag = value;
	}

	public String getCachedTag() {
		return this.cachedTag;
	}

	/**
	 * Writes the field and DeviceInfo together, so the value survives the process while reads stay
	 * in memory.
	 */
	public void setVerifyCodeFlag(String value) {
		this.verifyCodeFlag = value;
        DeviceInfo.saveValue("CheckVerifyCodeFlag",
				value);
	}

	public String getVerifyCodeFlag() {
		// Reads DeviceInfo only while the field is empty; a non-empty value is then served from
		// memory.
		if ("".equals(verifyCodeFlag)) {
            verifyCodeFlag = DeviceInfo
                    .getValue("CheckVerifyCodeFlag");
		}
		return verifyCodeFlag;
	}

	/**
	 * Copies server reply values into storage through the setters, in order. Absent keys are
	 * stored as "". Any exception ends the sequence silently, so keys after the failing step are
	 * not saved.
	 */
	public static void saveServerConfig(HashMap<String, String> map) {
		AppConfig.getInstance();
		try {
			AppConfig.getInstance().setServerVersionName(
                    AppConfig.getValueOrEmpty(map, "serverVersionName"));
			AppConfig.getInstance().setServerVersionCode(
                    AppConfig.getValueOrEmpty(map, "serverVersionCode"));
			AppConfig.getInstance().setServerFullVersionCode(
                    AppConfig.getValueOrEmpty(map, "serverFullVersionCode"));
			AppConfig.getInstance().setUpdateApkUrl(
                    AppConfig.getValueOrEmpty(map, "updateAPKURL"));

			AppConfig.getInstance().setUpdateRegSelfApkUrl(
                    AppConfig.getValueOrEmpty(map, "updateRegSelfAPKURL"));
			AppConfig.getInstance().setUpdateDirectBankApkUrl(
                    AppConfig.getValueOrEmpty(map, "updateDirectBankAPKURL"));

			AppConfig.getInstance().setForceUpdate(
                    AppConfig.getValueOrEmpty(map, "forceUpdate"));
			AppConfig.getInstance().setFeiliaoName(
                    AppConfig.getValueOrEmpty(map, "feiliaoName"));
			AppConfig.getInstance().setFeiliaoOpenFlag(
                    AppConfig.getValueOrEmpty(map, "feiliaoOpenFlag"));
			AppConfig.getInstance().setFeiliaoPackageName(
                    AppConfig.getValueOrEmpty(map, "feiliaoPackageName"));
			AppConfig.getInstance().setFeiliaoUrl(
                    AppConfig.getValueOrEmpty(map, "feiliaoURL"));
			AppConfig.getInstance().setContactRobotUrl(
                    AppConfig.getValueOrEmpty(map, "contactRobotURL"));

			AppConfig.getInstance().setKeyboardType(
                    AppConfig.getValueOrEmpty(map, "keyboardType"));
			AppConfig.getInstance().setMainMenuAdvSleepTime(
                    AppConfig.getValueOrEmpty(map, "mainMenuAdvSleepTime"));
			AppConfig.getInstance().setMoreAppUrl(
                    AppConfig.getValueOrEmpty(map, "moreAppUrl"));

			AppConfig.getInstance().setClientDownloadPageUrl(
                    AppConfig.getValueOrEmpty(map, "clientDownloadPage"));
            AppConfig.getInstance().setResetLogonPwdFlag(
                    AppConfig.getValueOrEmpty(map, "ResetLogonPwdFlag"));
			// Only this value stays in memory; the others written in this method go to the store
			// or DeviceInfo.
			AppConfig.getInstance().setUploadPushLogSwitch(
                    AppConfig.getValueOrEmpty(map, "uploadPushLogSwitch"));
			AppConfig.getInstance().saveUKeyJars(map);
            // A missing ServerIMOpenFlag makes Integer.parseInt(null) throw NumberFormatException,
            // which the catch below absorbs, leaving Constants.startMode unchanged.
            Constants.startMode = Integer.parseInt(map.get("ServerIMOpenFlag"));
		} catch (Exception e) {
		}

	}

	/**
	 * Returns "" only when the key is absent. A key present with a null value returns null, which
	 * setters such as setUpdateApkUrl and setContactRobotUrl turn into "".
	 */
	public static String getValueOrEmpty(HashMap<String, String> map,
			String key) {
		return map.containsKey(key) ? map.get(key) : "";
	}

	// stores each UKey jar entry under its prefix plus the key's last character
	public void saveUKeyJars(HashMap<String, String> map) {
		try {
			// Walks every key; a key matching none of the three prefixes is skipped.
			Iterator iter = map.keySet().iterator();

			while (iter.hasNext()) {
				String key = (String) iter.next();
				// For example, key "UKeyJarName3" yields index "3" and is stored as
				// "UKeyJarName3". The three prefix checks are independent ifs.
				if (key.startsWith("UKeyJarName")) {
					String index = key.substring(key.length() - 1,
							key.length());
					this.store.setConfig("UKeyJarName" + index,
							(String) map.get(key));
				}
				if (key.startsWith("UKeyJarDownloadURL")) {
					String index = key.substring(key.length() - 1,
							key.length());
					this.store.setConfig("UKeyJarDownloadURL" + index,
							(String) map.get(key));
				}
				if (key.startsWith("UKeyJarSHA1")) {
					String index = key.substring(key.length() - 1,
							key.length());
					this.store.setConfig("UKeyJarSHA1" + index,
							(String) map.get(key));
				}
			}
		} catch (Exception e) {
		}
	}

	public void setServerFullVersionCode(String value) {
		this.store.setConfig("SERVER_FULL_VERSION_CODE", value);
	}

	public String getServerFullVersionCode() {
		return this.store.getConfig("SERVER_FULL_VERSION_CODE");
	}

	/**
	 * Reads the store entry at key plus suffix; for example, getStoredValue("UKeyJarName", "3")
	 * returns what saveUKeyJars wrote for "UKeyJarName3".
	 */
	public String getStoredValue(String key, String suffix) {
		return this.store.getConfig(key + suffix);
	}
}
