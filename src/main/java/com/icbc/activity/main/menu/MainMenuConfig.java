package com.icbc.activity.main.menu;

// 主菜单显示开关
public class MainMenuConfig {
	/** 直销银行页面要求隐藏汇款菜单 */
	public static boolean hideRemitMenu = false;
	/** 直销银行测试账户模式(登录应答 directTestFlag) */
	public static boolean directTestMode = false;
}
