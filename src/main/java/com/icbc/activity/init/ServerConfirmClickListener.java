/*
 * Applies the chosen test server when the dialog is confirmed. An empty selection opens the manual
 * input dialog; otherwise the '|'-separated string sets the secure, portal and service URLs and
 * requests init. For example, "A | B | C" is trimmed to give main URL A/ICBCWAPBank and portal URL
 * B.
 */
package com.icbc.activity.init;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.icbc.application.Constants;

class ServerConfirmClickListener implements DialogInterface.OnClickListener {

	final LoadingActivity activity;

	ServerConfirmClickListener(LoadingActivity activity) {

		this.activity = activity;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if ("".equals(activity.selectedServer)) {

			AlertDialog alertDialog = activity.buildServerInputDialog();
			alertDialog.show();

		} else {

			String[] serverParam = activity.selectedServer.split("\\|");
			Constants.secureWapUrl = serverParam[0].trim();
			Constants.wapUrl = serverParam[1].trim();
			Constants.mimsUrl = serverParam[2].trim();

			activity.getConfiguration().setMainUrl(
					Constants.secureWapUrl + "/ICBCWAPBank");
			activity.getConfiguration().setPortalUrl(
					Constants.wapUrl + "");
			activity.requestInit();

		}
		// Dismisses the selection dialog on both branches, including when the manual input dialog
		// has just been shown.
		dialog.dismiss();
	}

}
