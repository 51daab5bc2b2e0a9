/*
 * Ends the share screen when the bound view is tapped, by finishing the ShareActivity's
 * thisActivity.
 */
package com.icbc.activity.share;

import android.view.View;
import android.view.View.OnClickListener;

class FinishClickListener implements OnClickListener {
	final ShareActivity activity;

	FinishClickListener(final ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.thisActivity.finish();

	}
}
