/*
 * Closes the share-to-platform screen when its close view is tapped, by finishing the activity's
 * thisActivity.
 */
package com.icbc.activity.share;

import android.view.View;
import android.view.View.OnClickListener;

class CloseClickListener implements OnClickListener {
	final ShareToOtherPlatformActivity activity;

	CloseClickListener(final ShareToOtherPlatformActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// 关闭

		activity.thisActivity.finish();

	}

}
