/*
 * Back button handler on the tips screen's navigation bar. It calls
 * UKeyAsistantTipsActivity.finishPage, as the hardware back key also does.
 */
package com.icbc.activity.usbkey;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * U盾信息回退
 * 
 *
 */
class TipsBackClickListener implements OnClickListener {
	final UKeyAsistantTipsActivity activity;

	TipsBackClickListener(UKeyAsistantTipsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.finishPage();
	}
}
