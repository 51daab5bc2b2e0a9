/*
 * Updates the remaining-character label after each edit of the share text, using the activity's
 * maxLength as the limit.
 */
package com.icbc.activity.share;

import android.text.Editable;
import android.text.TextWatcher;

import com.icbc.directbank.R;

class ResidueTextWatcher implements TextWatcher {
	final ShareToOtherPlatformActivity activity;

	ResidueTextWatcher(final ShareToOtherPlatformActivity activity) {
		this.activity = activity;
	}

	private int lastLength;

	@Override
	public void afterTextChanged(Editable s) {
		this.lastLength = s.length();

		// Clamping keeps the count at 0 or more. With maxLength 140 and 150 characters, lastLength
		// becomes 140 and 0 is shown.
		if (lastLength > activity.maxLength) {
			lastLength = activity.maxLength;
		}
		int residue = activity.maxLength - lastLength;
		activity.aQuery.id(R.id.share_content_residue)
				.text((CharSequence) ("还可以输入" + residue + "个字")).getTextView();

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
