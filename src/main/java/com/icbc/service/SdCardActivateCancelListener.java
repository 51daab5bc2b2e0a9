/*
 * Dialog button listener for declining SD card activation.
 */
package com.icbc.service;

import android.content.DialogInterface;

// 取消激活：只关闭对话框
class SdCardActivateCancelListener implements DialogInterface.OnClickListener {
	final ICBCNavigationService service;

	SdCardActivateCancelListener(ICBCNavigationService service) {
		this.service = service;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is closed with no other change to navigation state.
		dialog.dismiss();
	}
}
