/*
 * Records the test server picked in the single-choice dialog. Position 0 sets an empty selection,
 * which the confirm button treats as manual entry, and other positions copy the matching
 * testServers string.
 */
package com.icbc.activity.init;

import android.content.DialogInterface;

class ServerChoiceClickListener implements DialogInterface.OnClickListener {

	final LoadingActivity activity;

	ServerChoiceClickListener(LoadingActivity activity) {

		this.activity = activity;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			activity.selectedServer = "";
		} else {
			activity.selectedServer = activity.testServers[which];
		}
	}

}
