/*
 * Closes the detail page through finishPage when the return button is tapped.
 */
package com.icbc.activity.bankmessage;

import android.view.View;

class ReturnClickListener implements View.OnClickListener {
	final BankMessageDetailActivity detailActivity;

	ReturnClickListener(BankMessageDetailActivity detailActivity) {
		this.detailActivity = detailActivity;
	}

	@Override
	public void onClick(View v) {
		detailActivity.finishPage();
	}
}
