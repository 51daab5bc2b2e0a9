/*
 * Forwards return-button clicks to the ErrorActivity it was built with, which decides where to go.
 */
package com.icbc.activity.common;

import android.view.View;

class ErrorReturnListener implements View.OnClickListener {

	ErrorReturnListener( ErrorActivity activity) {
		informed = activity;
	}

	@Override
	public void onClick(View view) {
		informed.handleReturn();
	}

	final ErrorActivity informed;
}
