/*
 * Handles taps on the UKey management button. It reads the UKeyCorpor value from the user-info
 * opData. If checkUKeyJar reports the driver as present, it opens the manager directly; otherwise
 * it starts a download, and UKeyDownloadHandler handles the completion.
 */
package com.icbc.activity.usbkey;

import android.view.View;

import br.com.dina.ui.widget.UIButton;

import com.icbc.usbkey.ICBCUKeyService;

/**
 * U盾管理事件响应
 *
 */
class ManageUKeyClickListener implements UIButton.ClickListener {

	final UKeyAsistantActivity activity;
	
	ManageUKeyClickListener(UKeyAsistantActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// opData stays null until UserInfoCallback stores the reply, so taps before then do
		// nothing.
		if (this.activity.opData == null) {
			return;
		}
		String corporName = (String) this.activity.opData
				.get("UKeyCorpor");
		// Each tap stores a new service on the activity. UKeyManagerDialogListener reads this same
		// field after the download.
		this.activity.ukeyService = new ICBCUKeyService(
				this.activity.thisActivity);

		if (this.activity.ukeyService.checkUKeyJar(corporName)) {
			this.activity.ukeyService
					.openUKeyManager(corporName);
		} else {
			this.activity.ukeyService.downloadOrUpdateUKeyJar(
					corporName, new UKeyDownloadHandler(this
							, corporName));
		}
	}
}
