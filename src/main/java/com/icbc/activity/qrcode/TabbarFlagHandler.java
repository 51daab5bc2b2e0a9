/*
 * Pauses scanning while the tab bar is shown and resumes it when it hides, given a TabbarFlag in
 * msg.obj. Any other flag is ignored.
 */
package com.icbc.activity.qrcode;

import android.os.Handler;
import android.os.Message;

import com.icbc.service.ICBCTabbarService.TabbarFlag;

class TabbarFlagHandler extends Handler {

	final QRCodeScanActivity activity;
	
	TabbarFlagHandler(QRCodeScanActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		TabbarFlag flag=(TabbarFlag)msg.obj;
		switch (flag) {
		case Hide:
			activity.startCapture();
			break;
		case Show:
			activity.stopCapture();
			break;
		default:
			break;
		}
	}
}
