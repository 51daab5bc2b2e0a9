/*
 * Dismisses the clicked dialog, then ends the share-to-platform screen by finishing thisActivity.
 * The button index is ignored, so any button wired to this listener exits.
 */
package com.icbc.activity.share;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ExitDismissClickListener implements OnClickListener {
	final ShareToOtherPlatformActivity activity;

	ExitDismissClickListener(final ShareToOtherPlatformActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.thisActivity.finish();
	}
}
