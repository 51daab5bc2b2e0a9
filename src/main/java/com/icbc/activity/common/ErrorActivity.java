/*
 * Shows an error code and message taken from the launching intent, and decides where the return
 * button and the back key lead. onCreate maps the code string onto errorState by comparing it with
 * several string resources. handleReturn is reached from ErrorReturnListener or onKeyDown and
 * reads that state to either restart MainActivity or finish with a result.
 */
package com.icbc.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.main.MainActivity;
import com.icbc.directbank.R;

public class ErrorActivity extends BaseActivity {

	/**
	 * Zero means no known code matched. Values 1 to 6 are set only in onCreate, and any other
	 * value takes the setResult branch of handleReturn.
	 */
	private int errorState = 0;
	private View.OnClickListener returnClickListener = new ErrorReturnListener(this);

	/**
	 * Every state from 1 to 6 starts MainActivity and then finishes this activity. States 1 and 3
	 * to 6 first set the session flag to "0"; state 2 leaves the flag alone.
	 */
	public void handleReturn() {
		if (errorState == 1) {
			getUserSession().setSessionFlag("0");
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (errorState == 2) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (errorState == 3) {
			getUserSession().setSessionFlag("0");
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (errorState == 4) {
			getUserSession().setSessionFlag("0");
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (errorState == 5) {
			getUserSession().setSessionFlag("0");
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (errorState == 6) {
			getUserSession().setSessionFlag("0");
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			// -1 equals Activity.RESULT_OK, so a caller that started this screen for a result sees
			// success.
			setResult(-1);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_error);
		TextView textview = (TextView) findViewById(R.id.error_code);
		TextView textview1 = (TextView) findViewById(R.id.error_msg);
		ImageView imageview = (ImageView) findViewById(R.id.ErrorImageView);
		Intent intent = getIntent();
		String s = "";
		try {
			s = intent.getStringExtra("errorCode");
		} catch (Exception exception) {
		}
		String s1 = "";
		try {
			s1 = intent.getStringExtra("errorMessage");
		} catch (Exception exception1) {
		}
		// The checks are separate ifs, so if two resources held the same text, the later one would
		// decide errorState. A null extra matches none of them.
		if (getString(R.string.session_timeout).equals(s)) {
			errorState = 1;
			imageview.setBackgroundResource(R.drawable.remind);
		}
		if (getString(R.string.network_failed).equals(s)) {
			errorState = 2;
			imageview.setBackgroundResource(R.drawable.remind);
		}
		if (getString(R.string.session_failed).equals(s)) {
			errorState = 3;
			imageview.setBackgroundResource(R.drawable.remind);
		}

		if (getString(R.string.ssl_failed).equals(s)) {
			errorState = 4;
			imageview.setBackgroundResource(R.drawable.remind);
		}

		// Unlike the other cases, this one keeps the default image.
		if (getString(R.string.multilogin_failed).equals(s)) {
			errorState = 5;
		}
		if (getString(R.string.portal_failed).equals(s)) {
			errorState = 6;
			imageview.setBackgroundResource(R.drawable.remind);
		}

		// This code only changes the image. errorState stays 0, so the return action reports a
		// result instead of going to MainActivity.
		if (getString(R.string.b2c_network_failed).equals(s)) {
			imageview.setBackgroundResource(R.drawable.remind);
		}

		textview.setText(s);
		textview1.setText(s1);
		Button button = (Button) findViewById(R.id.returnButton);
		button.setOnClickListener(returnClickListener);
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent keyevent) {
		super.onKeyDown(i, keyevent);
		// 4 is KeyEvent.KEYCODE_BACK. The zero repeat count makes handleReturn run once per press
		// rather than again while the key is held.
		if (i == 4 && keyevent.getRepeatCount() == 0) {
			handleReturn();
		}
		return false;
	}

}
