package com.icbc.im.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.icbc.im.application.AppManager;

/** Base of the IM screens: listed in AppManager; the back key goes to handleBack. */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getInstance().setResumed(this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppManager.getInstance().setResumed(this, false);
	}

	@Override
	protected void onDestroy() {
		AppManager.getInstance().remove(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void handleBack() {
		finish();
	}

	/** Returns the screen to its plain state. */
	protected void resetState() {
	}
}
