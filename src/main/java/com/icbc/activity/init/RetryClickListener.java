/*
 * Continue button of the WAP warning. It posts message 0 to the loading handler, the same message
 * onCreate sends when the network is not WAP.
 */
package com.icbc.activity.init;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

	final LoadingActivity activity;

	RetryClickListener(LoadingActivity activity) {

		this.activity = activity;

	}

	public void onClick(DialogInterface dialog, int which) {

		activity.handler.sendEmptyMessage(0);

	}

}
