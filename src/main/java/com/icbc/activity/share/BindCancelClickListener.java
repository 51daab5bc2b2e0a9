/*
 * Handles the negative button of the unbind confirmation dialog built by BindToggleClickListener.
 * It sets the switch back to status "1" and closes the dialog without unbinding.
 */
package com.icbc.activity.share;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class BindCancelClickListener implements OnClickListener {
	final BindToggleClickListener toggleListener;

	BindCancelClickListener(final BindToggleClickListener toggleListener) {
		this.toggleListener = toggleListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		toggleListener.activity.switchView.setStatus("1");
		dialog.dismiss();
	}
}
