/*
 * After every edit, residueText shows 140 minus the current length, so 150 characters show -10.
 * The before and on callbacks do nothing.
 */
package com.icbc.activity.share;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 微博内容变化时显示剩余字数：140减去内容长度。
 */
class ShareTextWatcher implements TextWatcher {
	final ShareActivity activity;

	ShareTextWatcher(final ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.residueText.setText(String.valueOf(140 - s.length()));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
