package com.icbc.im.constant;

public class Constants {
	/** Base URL of the bank IM server (scheme, host, port), set by IMManager.initIM. */
	public static String serverUrl = "";
	/** Path of the public-account menu service on the bank IM server. */
	public static final String PUBLIC_ACCOUNT_MENU_URL = "/IMServiceServer/servlet/ThirdPartyServlet";
}
