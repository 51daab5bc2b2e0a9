/*
 * Receives QR code service results for the scan screen. Only FAILED acts, by resuming camera
 * capture. msg.obj must be a non-null HandleQRCodeResult, since the switch dereferences it.
 */
package com.icbc.activity.qrcode;

import android.os.Handler;
import android.os.Message;

class ScanResultHandler extends Handler {

	final QRCodeScanActivity activity;
	
	ScanResultHandler(QRCodeScanActivity activity){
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
