/*
 * Dialog button handler that reaches back through the download handler and the click listener to
 * the activity's ukeyService, set on the management click. It opens the manager for the corporName
 * the handler stored.
 */
package com.icbc.activity.usbkey;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * U盾管理器打开事件
 *
 */
class UKeyManagerDialogListener implements OnClickListener {

	final UKeyDownloadHandler owner;
	
	UKeyManagerDialogListener(UKeyDownloadHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.owner.activity
				.ukeyService
				.openUKeyManager(this.owner.corporName);
	}
}
