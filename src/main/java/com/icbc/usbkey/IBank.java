/*
 * Common interface of USB key vendor plugins: setup, management tool, and asynchronous signing.
 */
package com.icbc.usbkey;

import android.app.Activity;

/**
 * U盾厂商插件的统一接口
 */
public interface IBank {
	void initPlugin(Activity activity);

	void showManagementTool(Activity activity);

	/** 签名结果以 "ResponseCode=0&..." 的形式交给回调 */
	void signAsync(Activity activity, OnSignCallback callback, String info);
}
