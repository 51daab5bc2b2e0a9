/*
 * Finishes as soon as it is created, so it shows nothing and returns straight away.
 */
package com.icbc.activity.common;

import android.os.Bundle;

import com.icbc.activity.base.BaseActivity;

public class NullActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

}
