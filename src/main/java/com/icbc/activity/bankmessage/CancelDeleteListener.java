/*
 * Dismisses the delete confirmation and nothing more, so the detail page stays open.
 */
package com.icbc.activity.bankmessage;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
	final DeleteClickListener deleteListener;

	CancelDeleteListener(DeleteClickListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
