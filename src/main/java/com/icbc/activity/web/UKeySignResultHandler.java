/*
 * Receives the UKey signing result and reports it to the page. The message Bundle must carry
 * "UKeySignResult" and "infoMap". On result code 0, the form name, submit parameter and signature
 * are passed to the page's UKeyConfirmFormSubmit. Otherwise the result message is shown in an
 * alert dialog.
 */
package com.icbc.activity.web;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.icbc.pojo.UKeySignResult;
import com.icbc.view.ICBCDialog;

import java.util.HashMap;

class UKeySignResultHandler extends Handler {

	final ICBCWebViewForConformity activity;

	UKeySignResultHandler(ICBCWebViewForConformity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		UKeySignResult result = (UKeySignResult) bundle
				.get("UKeySignResult");
		@SuppressWarnings("unchecked")
		HashMap<String, String> infoMap = (HashMap<String, String>) bundle
				.get("infoMap");
		if (result.getResultCode() == 0) {
			// Each value is escaped before it is placed in single quotes, so form "f", param "p"
			// and signature "ab" give UKeyConfirmFormSubmit({'attachData':['f','p','ab']});
			String attachData = "javascript:UKeyConfirmFormSubmit({'attachData':['"
					+ ICBCWebView.escapeJsString(infoMap.get("formName"))
					+ "','"
					+ ICBCWebView.escapeJsString(infoMap.get("submitParam"))
					+ "','" + ICBCWebView.escapeJsString(result.getSignString()) + "']});";
			activity.mWebView.loadUrl(attachData);
		} else {
			// A nonzero code loads nothing into the page, and the user only sees the message.
			ICBCDialog dialog = ICBCDialog.createAlertDialog((Context) activity.thisActivity,
					result.getResultMsg());
			dialog.show();
		}
	}
}
