/*
 * Opens UKeyAsistantTipsActivity titled with the what_ukey_btn string, showing the what_ukey
 * string as HTML. Both are passed in the "title" and "tips" extras that the tips screen reads.
 */
package com.icbc.activity.usbkey;

import android.content.Intent;
import android.view.View;

import br.com.dina.ui.widget.UIButton;

import com.icbc.directbank.R;

/**
 * 什么是U盾事件响应
 * 
 *
 */
class WhatUKeyClickListener implements UIButton.ClickListener {

	final UKeyAsistantActivity activity;
	
	WhatUKeyClickListener(UKeyAsistantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(this.activity.thisActivity, UKeyAsistantTipsActivity.class);
		intent.putExtra("title", this.activity.getString(R.string.what_ukey_btn));
		intent.putExtra("tips", this.activity.getString(R.string.what_ukey));
		// The assistant menu stays on the back stack, so the tips screen's finishPage returns to
		// it.
		this.activity.startActivity(intent);
	}
}
