package com.icbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input field of the forms; getValue gives the entered text without surrounding blanks.
 */
public class ICBCHintEditText extends EditText {

	public ICBCHintEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getValue() {
		return getText().toString().trim();
	}
}
