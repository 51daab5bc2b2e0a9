/*
 * Confirms deletion by returning the detail page's messageId as its result and closing that page.
 */
package com.icbc.activity.bankmessage;

import android.content.DialogInterface;
import android.content.Intent;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	final DeleteClickListener deleteListener;

	ConfirmDeleteListener(DeleteClickListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent();

		i.putExtra("id", deleteListener.detailActivity.messageId);
		// -1 is RESULT_OK, the code BankMessageListActivity checks before removing the id.
		deleteListener.detailActivity.thisActivity.setResult(-1, i);

		deleteListener.detailActivity.thisActivity.finish();
	}
}
