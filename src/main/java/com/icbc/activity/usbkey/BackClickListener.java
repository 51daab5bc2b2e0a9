/*
 * Back button handler on the navigation bar. It closes UKeyAsistantActivity through finishPage,
 * the same path the hardware back key uses.
 */
package com.icbc.activity.usbkey;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 回退响应事件
 * 
 */
class BackClickListener implements OnClickListener {
	final UKeyAsistantActivity activity;

	BackClickListener(UKeyAsistantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.finishPage();
	}
}
