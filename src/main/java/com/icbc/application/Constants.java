/*
 * Process-wide settings held in mutable static fields: the client variant, the mode, server
 * addresses, directory names and user-agent strings.
 */
package com.icbc.application;

public class Constants {

	/**
	 * The flavour property must match a constant name exactly, case included, or valueOf throws
	 * while the class initializes. With no property set it is Full.
	 */
	public enum ClientVersionType {
		Full, DirectBank
	}

	public enum ModeType {
		Test, Release
	}

	public enum StartInjectType {
		NORMAL, MICROMESSAGE
	}

	// 客户端版本，由启动参数 flavour 选择（Full / DirectBank）
	public static ClientVersionType clientVersionType = ClientVersionType.valueOf(System.getProperty("flavour", "Full"));
	/**
	 * Starts in Test.
	 */
	public static ModeType modeType = ModeType.Test;

	// 服务器地址，测试模式下由服务器选择对话框设置
	public static String secureWapUrl = "";
	public static String wapUrl = "";
	public static String mimsUrl = "";

	// 服务端 ServerIMOpenFlag，0 为开启IM
	public static int startMode = 0;
	public static boolean enabled = true;

	// 目录（相对于 getFilesDir()，pictureDir 相对于SD卡）
	public static String loadingAdvDir = "loadingadv/";
	public static String mainMenuAdvDir = "mainmenuadv/";
	public static String qrcodeImageDir = "qrcode/";
	public static String ukeyJarDir = "ukeyjar/";
	public static String pictureDir = "/bankclient/pictures/";

	public static String bsUserAgent = "Android-BankClient";
	public static String bsPortalUserAgent = "Android-BankPortal";
	public static String bsUserAgentScheme = "Android-BankB2C";
}
