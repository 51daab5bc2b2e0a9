package com.icbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The settings switch of the layouts.
 */
public class ICBCSwitchButton extends Switch {

	public ICBCSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
