package com.icbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * On/off selector. A click flips the status ("1" on, "0" off) before the click listener runs.
 */
public class ICBCSelectView extends CheckBox {

	public ICBCSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getStatus() {
		return isChecked() ? "1" : "0";
	}

	public void setStatus(String status) {
		setChecked("1".equals(status));
	}
}
