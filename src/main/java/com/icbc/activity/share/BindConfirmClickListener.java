/*
 * Handles the positive button of the same unbind confirmation dialog. It asks the activity to
 * unbind the SinaWeibo account, then closes the dialog.
 */
package com.icbc.activity.share;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class BindConfirmClickListener implements OnClickListener {
	final BindToggleClickListener toggleListener;

	BindConfirmClickListener(final BindToggleClickListener toggleListener) {
		this.toggleListener = toggleListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		toggleListener.activity.unbindSinaWeibo();
		dialog.dismiss();
	}
}
