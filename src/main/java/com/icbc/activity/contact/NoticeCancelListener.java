/*
 * Closes the notice dialog when its cancel button is pressed and does nothing else.
 */
package com.icbc.activity.contact;

import android.content.DialogInterface;

class NoticeCancelListener implements DialogInterface.OnClickListener {

	NoticeCancelListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	final ContactActivity activity;
}
