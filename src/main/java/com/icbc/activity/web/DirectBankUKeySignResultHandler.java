/*
 * Runs on the handler's thread when a signing result arrives; the message Bundle holds
 * "UKeySignResult" and "infoMap". With result code 0 it calls the page's UKeyConfirmFormSubmit,
 * whose attachData holds the form name, the submit parameters and the signature. Any other code
 * shows the result message in an alert.
 */
package com.icbc.activity.web;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.icbc.pojo.UKeySignResult;
import com.icbc.view.ICBCDialog;

import java.util.HashMap;

/**
 * 接收ukey计算的签名结果
 * 
 */
class DirectBankUKeySignResultHandler extends Handler {

	final ICBCWebViewForDirectBank activity;
	
	DirectBankUKeySignResultHandler(ICBCWebViewForDirectBank activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		UKeySignResult signResult = (UKeySignResult) data.get("UKeySignResult");
		HashMap<String, String> infoMap = (HashMap<String, String>) data.get("infoMap");

		if (signResult.getResultCode() == 0) {
			String formName = infoMap.get("formName");
			String submitParam = infoMap.get("submitParam");

			// Each value is escaped before it goes inside single quotes, so quotes or line breaks
			// in the data cannot end the literal.
			activity.mWebView.loadUrl("javascript:UKeyConfirmFormSubmit({'attachData':['" + escapeJsString(formName) + "','" + escapeJsString(submitParam) + "','" + escapeJsString(signResult.getSignString()) + "']});");
		} else {
			ICBCDialog.createAlertDialog((Context) activity.thisActivity, signResult.getResultMsg()).show();
		}
	}

	private static String escapeJsString(String value) {
		if (value == null) {
			return value;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\"", "\\\"").replace("\r", "\\r")
				.replace("\n", "\\n").replace("%", "\\u0025")
				.replace("<", "\\u003c").replace(">", "\\u003e");
	}
}
