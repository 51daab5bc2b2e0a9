/*
 * Click handler that moves to the next step by calling goNext on the farewell activity's
 * navigationService.
 */
package com.icbc.activity.login;

import android.view.View;

class DirectBankFarewellNextListener implements android.view.View.OnClickListener {
	final DirectBankFarewellActivity activity;

	DirectBankFarewellNextListener(DirectBankFarewellActivity directbankfarewellactivity) {
		super();
		activity = directbankfarewellactivity;
		
	}

	public void onClick(View view) {
	   activity.navigationService.goNext();

	}

}
