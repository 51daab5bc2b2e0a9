/*
 * Describes one menu item as a flat set of string attributes, drag and delete flags, and an
 * untyped extra object. Most string setters ignore null, so those fields stay non-null from their
 * "" defaults, which lets isNeedLogin and getIconToUse call methods on them without checks. help,
 * tips, busiScope, logoutShow, showTabbar and specialParam are stored as given and may become
 * null. getEnumType, getEnumLoginType and getEnumLogoutType each turn their raw string into a
 * MenuType through one private case-insensitive lookup. clone gives a shallow copy that shares
 * otherParam.
 */
package com.icbc.pojo;

import com.icbc.application.AppConfig;
import com.icbc.service.ICBCAllMenuService.MenuType;

import java.io.Serializable;

/**
 * Serializable takes in every field, including otherParam, which is typed Object. Writing an
 * instance out therefore throws NotSerializableException when that object is not serializable.
 */
public class MenuEntity implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String parentId = "";
	private String name = "";
	private String parentName = "";
	private String icon = "";
	private String show = "";
	private String type = "";
	private String loginType = "";
	private String logoutType = "";
	private String param = "";
	private String loginParam = "";
	private String logoutParam = "";
	private String customFlag = "";
	private String customName = "";
	private String groupIndex = "";
	private String tips = "";
	private String help = "";
	private String appIdentifier = "";
	private String apkURL = "";
	private String downloadURL = "";
	private String merId = "";
	private String picNo = "";
	private String picOrder = "";
	private String picLevel = "";
	private String topPicNo = "";
	private String iconNoHR = "";
	private String openFlag = "";
	private String corpName = "";
	private String needLogin = "";
	private String transData = "";
	private String merURL = "";
	private String busiScope = "";
	private String logoutShow = "";
	private String showTabbar = "";
	private String specialParam = "";
	/**
	 * Both flags default to true, so an item can be dragged and deleted unless a setter turns that
	 * off.
	 */
	private boolean canDrag = true;
	private boolean canDelete = true;
	/**
	 * Has no default and no null guard, so it is null until setOtherParam is called, and clone
	 * copies only the reference.
	 */
	private Object otherParam;
	
	/**
	 * Compares typeString, ignoring case, against the sixteen listed names, so "WebView" and
	 * "webview" both give MenuType.webview. Spelling must match exactly, as in "lanuchapp". Null,
	 * "" and any unknown name fall through to MenuType.error, because equalsIgnoreCase on a
	 * literal returns false for null.
	 */
	private MenuType MenuTypeStringToEnum(String typeString) {
		if ("submenu".equalsIgnoreCase(typeString)) {
			return MenuType.submenu;
		} else if ("submenujump".equalsIgnoreCase(typeString)) {
			return MenuType.submenujump;
		} else if ("webview".equalsIgnoreCase(typeString)) {
			return MenuType.webview;
		} else if ("nativeobject".equalsIgnoreCase(typeString)) {
			return MenuType.nativeobject;
		} else if ("lanuchapp".equalsIgnoreCase(typeString)) {
			return MenuType.lanuchapp;
		} else if ("portalwebview".equalsIgnoreCase(typeString)) {
			return MenuType.portalwebview;
		} else if ("conformitywebview".equalsIgnoreCase(typeString)) {
			return MenuType.conformitywebview;
		} else if ("portaltradewebview".equalsIgnoreCase(typeString)) {
			return MenuType.portaltradewebview;
		} else if ("mobilelifesubmenu".equalsIgnoreCase(typeString)) {
			return MenuType.mobilelifesubmenu;
		} else if ("mobilelife".equalsIgnoreCase(typeString)) {
			return MenuType.mobilelife;
		} else if ("androidthirdapp".equalsIgnoreCase(typeString)) {
			return MenuType.androidthirdapp;
		} else if ("webviewinject".equalsIgnoreCase(typeString)) {
			return MenuType.webviewinject;
		} else if ("b2cwebview".equalsIgnoreCase(typeString)) {
			return MenuType.b2cwebview;
		} else if ("externalwebview".equalsIgnoreCase(typeString)) {
			return MenuType.externalwebview;
		} else if ("directbankwebview".equalsIgnoreCase(typeString)) {
			return MenuType.directbankwebview;
		} else if ("moremenu".equalsIgnoreCase(typeString)) {
			return MenuType.moremenu;
		} else {
			return MenuType.error;
		}
	}
	
	/**
	 * Object.clone copies the fields one by one, so otherParam is the same object in both
	 * instances. Because the class implements Cloneable, super.clone does not throw here, so o is
	 * not left null. Callers must cast the result to MenuEntity.
	 */
	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (Exception e) {
		}
		return o;
	}
	
	public String getApkURL() {
		return apkURL;
	}

	public String getAppIdentifier() {
		return appIdentifier;
	}

	public String getBusiScope() {
		return busiScope;
	}

	public String getCorpName() {
		return corpName;
	}

	public String getCustomFlag() {
		return customFlag;
	}

	public String getCustomName() {
		return customName;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	/**
	 * Uses the same lookup as getEnumType, so a loginType still at "" gives MenuType.error.
	 */
	public MenuType getEnumLoginType() {
		return MenuTypeStringToEnum(loginType);
	}

	public MenuType getEnumLogoutType() {
		return MenuTypeStringToEnum(logoutType);
	}

	/**
	 * Parses on every call rather than caching, so a later setType changes the result at once.
	 */
	public MenuType getEnumType() {
		return MenuTypeStringToEnum(type);
	}

	public String getGroupIndex() {
		return groupIndex;
	}

	public String getHelp() {
		return help;
	}

	public String getIcon() {
		return icon;
	}

	public String getIconNoHR() {
		return iconNoHR;
	}

	/**
	 * Only types starting with "mobilelife" get a server URL: icon "abc" becomes the life image
	 * URL plus "?type=iconimg&param=abc", with the value appended unencoded. startsWith is
	 * case-sensitive, while getEnumType ignores case, so "MobileLife" parses as mobilelife but
	 * still returns the plain icon.
	 */
	public String getIconToUse() {
		if (type.startsWith("mobilelife"))
			return AppConfig.getInstance().getLifeMobileImgUrl() + "?type=iconimg&param=" + this.icon;
		else
			return this.icon;
	}

	public String getId() {
		return id;
	}

	public String getLoginParam() {
		return loginParam;
	}

	public String getLoginType() {
		return loginType;
	}

	public String getLogoutParam() {
		return logoutParam;
	}

	public String getLogoutShow() {
		return logoutShow;
	}

	public String getLogoutType() {
		return logoutType;
	}

	public String getMerId() {
		return merId;
	}

	public String getMerURL() {
		return merURL;
	}

	public String getName() {
		return name;
	}

	public String getNeedLogin() {
		return needLogin;
	}

	public String getOpenFlag() {
		return openFlag;
	}

	public Object getOtherParam() {
		return otherParam;
	}
	
	public String getParam() {
		return param;
	}

	public String getParentId() {
		return parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public String getPicLevel() {
		return picLevel;
	}

	public String getPicNo() {
		return picNo;
	}

	public String getPicOrder() {
		return picOrder;
	}

	public String getShow() {
		return show;
	}

	public String getShowTabbar() {
		return showTabbar;
	}

	public String getSpecialParam() {
		return specialParam;
	}

	public String getTips() {
		return tips;
	}

	public String getTopPicNo() {
		return topPicNo;
	}

	public String getTransData() {
		return transData;
	}
	
	public String getType() {
		return type;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public boolean isCanDrag() {
		return canDrag;
	}

	/**
	 * needLogin starts as "" and its setter ignores null, so the equals and length calls cannot
	 * throw. Any other value, such as "1" or " ", returns true.
	 */
	public boolean isNeedLogin() {
		if (needLogin.equals("0") || needLogin.length() == 0 || needLogin.equals("2")) {// "0"、空串和"2"均视为无需登录
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Like most setters here, a null argument is ignored and the old value kept, so
	 * setApkURL(null) after setApkURL("x") leaves "x".
	 */
	public void setApkURL(String apkURL) {
		if (apkURL != null) {
			this.apkURL = apkURL;
		}
	}

	public void setAppIdentifier(String appIdentifier) {
		if (appIdentifier != null) {
			this.appIdentifier = appIdentifier;
		}
	}

	/**
	 * Unlike the guarded setters, this stores null as given, after which getBusiScope returns
	 * null.
	 */
	public void setBusiScope(String busiScope) {
		this.busiScope = busiScope;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public void setCanDrag(boolean canDrag) {
		this.canDrag = canDrag;
	}

	public void setCorpName(String corpName) {
		if (corpName != null) {
			this.corpName = corpName;
		}
	}

	public void setCustomFlag(String customFlag) {
		if (customFlag != null) {
			this.customFlag = customFlag;
		}
	}

	public void setCustomName(String customName) {
		if (customName != null) {
			this.customName = customName;
		}
	}

	public void setDownloadURL(String downloadURL) {
		if (downloadURL != null) {
			this.downloadURL = downloadURL;
		}
	}

	public void setGroupIndex(String groupIndex) {
		if (groupIndex != null) {
			this.groupIndex = groupIndex;
		}
	}

	/**
	 * help has no null guard either; null is stored as given.
	 */
	public void setHelp(String help) {
		this.help = help;
	}

	/**
	 * Keeping icon non-null stops getIconToUse from appending the text "null" to the URL.
	 */
	public void setIcon(String icon) {
		if (icon != null) {
			this.icon = icon;
		}
	}

	public void setIconNoHR(String iconNoHR) {
		if (iconNoHR != null) {
			this.iconNoHR = iconNoHR;
		}
	}

	public void setId(String id) {
		if (id != null) {
			this.id = id;
		}
	}

	public void setLoginParam(String loginParam) {
		if (loginParam != null) {
			this.loginParam = loginParam;
		}
	}

	public void setLoginType(String loginType) {
		if (loginType != null) {
			this.loginType = loginType;
		}
	}

	public void setLogoutParam(String logoutParam) {
		if (logoutParam != null) {
			this.logoutParam = logoutParam;
		}
	}

	/**
	 * Stores null as given, as do setShowTabbar, setSpecialParam and setTips.
	 */
	public void setLogoutShow(String logoutShow) {
		this.logoutShow = logoutShow;
	}

	public void setLogoutType(String logoutType) {
		if (logoutType != null) {
			this.logoutType = logoutType;
		}
	}

	public void setMerId(String merId) {
		if (merId != null) {
			this.merId = merId;
		}
	}

	public void setMerURL(String merURL) {
		if (merURL != null) {
			this.merURL = merURL;
		}
	}

	public void setName(String name) {
		if (name != null) {
			this.name = name;
		}
	}

	/**
	 * This null guard is what keeps isNeedLogin free of a NullPointerException.
	 */
	public void setNeedLogin(String needLogin) {
		if (needLogin != null) {
			this.needLogin = needLogin;
		}
	}

	public void setOpenFlag(String openFlag) {
		if (openFlag != null) {
			this.openFlag = openFlag;
		}
	}

	public void setOtherParam(Object otherParam) {
		this.otherParam = otherParam;
	}

	public void setParam(String param) {
		if (param != null) {
			this.param = param;
		}
	}

	public void setParentId(String parentId) {
		if (parentId != null) {
			this.parentId = parentId;
		}
	}

	public void setParentName(String parentName) {
		if (parentName != null) {
			this.parentName = parentName;
		}
	}

	public void setPicLevel(String picLevel) {
		if (picLevel != null) {
			this.picLevel = picLevel;
		}
	}

	public void setPicNo(String picNo) {
		if (picNo != null) {
			this.picNo = picNo;
		}
	}

	public void setPicOrder(String picOrder) {
		if (picOrder != null) {
			this.picOrder = picOrder;
		}
	}

	public void setShow(String show) {
		if (show != null) {
			this.show = show;
		}
	}

	public void setShowTabbar(String showTabbar) {
		this.showTabbar = showTabbar;
	}

	public void setSpecialParam(String specialParam) {
		this.specialParam = specialParam;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public void setTopPicNo(String topPicNo) {
		if (topPicNo != null) {
			this.topPicNo = topPicNo;
		}
	}

	public void setTransData(String transData) {
		if (transData != null) {
			this.transData = transData;
		}
	}

	/**
	 * type must stay non-null because getIconToUse calls type.startsWith without a check.
	 */
	public void setType(String type) {
		if (type != null) {
			this.type = type;
		}
	}
}
