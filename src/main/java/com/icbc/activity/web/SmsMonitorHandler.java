/*
 * Passes the text of a monitored SMS into the page by calling its autofill script through a
 * javascript: URL.
 */
package com.icbc.activity.web;

import android.os.Handler;
import android.os.Message;

import com.icbc.util.AppLogger;

/**
 * SmsMonitor 处理Handler, 接收短身监听的结果，并进行自动填充
 * 
 */
class SmsMonitorHandler extends Handler {

	final ICBCWebViewForDirectBank activity;

	SmsMonitorHandler(ICBCWebViewForDirectBank activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			String smsText = (String) msg.obj;
			// Backslashes are escaped before quotes and line breaks, so the backslashes those
			// later replacements add are not doubled. For example, it's becomes it\'s inside the
			// single-quoted JS string.
			if (smsText != null) {
				// 转义后再拼入JS字符串
				smsText = smsText.replace("\\", "\\\\").replace("'", "\\'")
						.replace("\r", "\\r").replace("\n", "\\n");
			}
			// A null message text is joined in as the literal null, so the script receives the
			// string 'null'.
			activity.mWebView.loadUrl("javascript:ICBCAutoFillSMSVerifyCodeTools.handleSMS({'smsText':'" + smsText + "'});");
		} catch (Exception e) {
			AppLogger.logError(e);
		}
	}
}
