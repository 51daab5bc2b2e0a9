/*
 * Opens UKeyAsistantTipsActivity with the use_ukey_btn string as its title and the use_ukey string
 * as its HTML body. The tips screen reads them from the "title" and "tips" extras.
 */
package com.icbc.activity.usbkey;

import android.content.Intent;
import android.view.View;

import br.com.dina.ui.widget.UIButton;

import com.icbc.directbank.R;

/**
 * 怎样使用U盾的事件响应
 *
 */
class UseUKeyClickListener implements UIButton.ClickListener {

	final UKeyAsistantActivity activity;
	
	UseUKeyClickListener(UKeyAsistantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(this.activity.thisActivity,
				UKeyAsistantTipsActivity.class);
		intent.putExtra("title", this.activity.getString(R.string.use_ukey_btn));
		intent.putExtra("tips", this.activity.getString(R.string.use_ukey));
		// The menu is not finished, so closing the tips screen returns to it.
		this.activity.startActivity(intent);
	}

}
