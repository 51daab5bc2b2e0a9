/*
 * Callback that receives a plugin's signing result as one string.
 */
package com.icbc.usbkey;

/**
 * U盾签名结果回调
 */
public interface OnSignCallback {
	void onSignResult(String returnInfo);
}
