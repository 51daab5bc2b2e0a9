/*
 * Dialog button handler that dismisses the dialog first and then finishes the share-to-platform
 * activity, so the dialog is closed before its host ends.
 */
package com.icbc.activity.share;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class DismissFinishClickListener implements OnClickListener {
	final ShareToOtherPlatformActivity activity;

	DismissFinishClickListener(final ShareToOtherPlatformActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.thisActivity.finish();
	}
}
