/*
 * Click listener that ends the registration activity, first setting RESULT_OK so the activity that
 * started it for a result sees success.
 */
package com.icbc.activity.reg;

import android.app.Activity;
import android.view.View;

// 完成
class FinishActivityClickListener implements View.OnClickListener {
	final SelfRegInput2Activity activity;

	FinishActivityClickListener(SelfRegInput2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
