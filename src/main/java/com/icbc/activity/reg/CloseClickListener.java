/*
 * Closes the mobile-input registration screen on click and reports RESULT_OK to an activity that
 * started it for a result.
 */
package com.icbc.activity.reg;

import android.app.Activity;
import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final SelfRegInputMobileActivity activity;

	CloseClickListener(SelfRegInputMobileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 关闭当前页面
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
