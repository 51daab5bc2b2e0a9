/*
 * Skip-button handler that finishes the advertisement activity at once, without calling
 * cancelDelayedClose first.
 */
package com.icbc.activity.init;

import android.view.View;

class AdvSkipClickListener implements View.OnClickListener {
	final LoadingAdvActivity activity;
	AdvSkipClickListener(LoadingAdvActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.thisActivity.finish();
	}
}
