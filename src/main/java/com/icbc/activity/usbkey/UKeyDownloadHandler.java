/*
 * Receives the message from downloadOrUpdateUKeyJar and, whatever the message holds, shows a
 * confirm dialog saying the driver client was installed. The dialog's button then opens the UKey
 * manager for the stored corporName.
 */
package com.icbc.activity.usbkey;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.icbc.view.ICBCDialog;

/**
 * U盾驱动下载完成回调
 *
 */
class UKeyDownloadHandler extends Handler {

	/**
	 * 宿主类
	 */
	final ManageUKeyClickListener owner;
	
	/**
	 * Corporation name captured at click time and later passed to openUKeyManager.
	 */
	final String corporName;
	
	UKeyDownloadHandler(ManageUKeyClickListener owner, 
			String corporName) {
		this.owner = owner;
		this.corporName = corporName;
	}

	@Override
	public void handleMessage(Message msg) {
		AlertDialog dialog = ICBCDialog.createConfirmDialog(
				this.owner.activity.thisActivity, "U盾驱动程序客户端安装成功。");
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				"确定",
				new UKeyManagerDialogListener(this));
		dialog.show();
	}
}
