/*
 * After each edit, rewrites the robot box's counter label with how many of the 60 characters are
 * left.
 */
package com.icbc.activity.contact;

import android.text.Editable;
import android.text.TextWatcher;

import com.icbc.directbank.R;

class InputCountWatcher implements TextWatcher {

	private int inputLength;

	InputCountWatcher (ContactActivity activity) {
		this.activity = activity;
		this.inputLength = 0;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		this.inputLength = editable.length();
		// The clamp keeps the count at zero or above. For 45 characters the label shows 15, and
		// for any length over 60 it shows 0.
		if (this.inputLength > 60) {
			this.inputLength = 60;
		}
		int i = 60 - this.inputLength;
		activity.aQuery.id(R.id.robot_editText_number)
				.text((CharSequence) ("还可以输入" + i + "个字")).getTextView();
	}

	@Override
	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
	}

	@Override
	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
		/* NOP */
	}

	final ContactActivity activity;
}
