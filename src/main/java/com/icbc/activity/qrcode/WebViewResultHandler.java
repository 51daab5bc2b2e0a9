/*
 * Handles results for the web-view scanner: a FAILED HandleQRCodeResult in msg.obj resumes camera
 * capture, and other values are ignored. msg.obj must not be null, as the switch dereferences it.
 */
package com.icbc.activity.qrcode;

import android.os.Handler;
import android.os.Message;

class WebViewResultHandler extends Handler {

	final QRCodeScanForWebViewActivity activity;
	
	WebViewResultHandler(QRCodeScanForWebViewActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		com.icbc.service.ICBCQRCodeService.HandleQRCodeResult result=(com.icbc.service.ICBCQRCodeService.HandleQRCodeResult) msg.obj;
		switch (result) {
		case FAILED:
			activity.startCapture();
			break;

		default:
			break;
		}
	}
}
