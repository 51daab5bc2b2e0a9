/*
 * Shows the logout farewell screen from the intent's "opdata" map: it fills in the login time,
 * logout time and tip text and hides the info area. Back presses are routed to the return button's
 * listener.
 */
package com.icbc.activity.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;

import java.util.HashMap;

public class DirectBankFarewellActivity extends BaseActivity {
	private View.OnClickListener reloginListener = new DirectBankFarewellHomeListener(this);
	private View.OnClickListener returnListener = new DirectBankFarewellNextListener(this);

	private HashMap opData;
	
	private void initViews() {
		opData = (HashMap) getIntent().getSerializableExtra("opdata");
		
		aQuery.id(R.id.return_btn).clicked(returnListener);
		aQuery.id(R.id.relogin_btn).clicked(reloginListener);
		// loginTime, logoutTime and logoutTip must all be present in opdata; a missing key makes
		// toString throw a NullPointerException.
		aQuery.id(R.id.logintime_text).text(opData.get("loginTime").toString());
		aQuery.id(R.id.logouttime_text).text(opData.get("logoutTime").toString());
		aQuery.id(R.id.tip_text).text(opData.get("logoutTip").toString());
		aQuery.id(R.id.info_layout).gone();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_farewell);
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled; repeats from a held key fall through unhandled.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			aQuery.id(R.id.return_btn).click();
			return true;
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		aQuery.id(R.id.return_btn).click();
	}
}
