/*
 * Builds the direct-bank variant of the contact screen from its own layout, with phone, SMS,
 * branch search and a robot question box capped at 60 characters. It follows ContactActivity's
 * initViews, but the feiliao row and the IM row both end up hidden whatever the configuration
 * says. The listeners here are a separate set bound to this activity.
 */
package com.icbc.activity.contact;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.icbc.activity.base.BaseActivity;
import com.icbc.application.AppConfig;
import com.icbc.directbank.R;

public class DirectBankContactActivity extends BaseActivity {

	private Button phoneButton;
	private Button smsButton;
	private Button feiliaoButton;
	private Button robotButton;
	private Button returnButton;
	private RelativeLayout querynetLayout;
	private RelativeLayout feiliaoLayout;
	private RelativeLayout imLayout;
	private EditText robotEditText;
	/**
	 * Attached to robotEditText in initViews, alongside the 60-character LengthFilter.
	 */
	TextWatcher textWatcher = new RemainingCharCountWatcher(this);
	private View.OnClickListener robotClickListener = new DirectBankSubmitQuestionClickListener(this);
	/**
	 * Stays attached to feiliaoButton even though the row holding that button is hidden in
	 * initViews.
	 */
	private View.OnClickListener feiliaoClickListener = new NoOpClickListener(this);
	private View.OnClickListener phoneClickListener = new DirectBankDialClickListener(this);
	private View.OnClickListener smsClickListener = new DirectBankSmsClickListener(this);
	/**
	 * In this screen, the branch search row runs ShareClickListener, which opens the branch map.
	 */
	private View.OnClickListener queryNetClickListener = new ShareClickListener(this);
	private View.OnClickListener returnClickListener = new DirectBankCloseClickListener(this);

	private void initViews() {
		phoneButton = (Button) findViewById(R.id.contact_phone_button);
		robotButton = (Button) findViewById(R.id.contact_robot_button);
		smsButton = (Button) findViewById(R.id.contact_sms_button);
		feiliaoButton = (Button) findViewById(R.id.contact_feiliao_button);
		returnButton = (Button) findViewById(R.id.returnButton);
		querynetLayout = (RelativeLayout) findViewById(R.id.querynet_btn);
		feiliaoLayout = (RelativeLayout) findViewById(R.id.contact_feiliao_layout);
		imLayout = (RelativeLayout) findViewById(R.id.contact_im_layout);
		robotEditText = (EditText)findViewById(R.id.robot_editText);
		// The label starts at the full allowance of 60, matching the LengthFilter set next.
		aQuery.id(R.id.robot_editText_number).text((CharSequence) "还可以输入60个字").getTextView();
		robotEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
		robotEditText.addTextChangedListener(textWatcher);

		String feiliaoOpenFlag = AppConfig.getInstance().getFeiliaoOpenFlag();
		// The flag and the name still choose the button's background and title. However, every
		// branch here, and the unconditional calls after it, set the row to GONE.
		if (feiliaoOpenFlag != null && "1".equals(feiliaoOpenFlag)) {
			if (getConfiguration().getFeiliaoName().equals("飞信")) {
				((com.androidquery.AQuery) (aQuery.id(R.id.contact_feiliao_button))).background(R.drawable.contact_feixin_button_style);
				((com.androidquery.AQuery) (aQuery.id(R.id.contact_feiliao_title))).text(R.string.contact_feixin);
			} else {
				((com.androidquery.AQuery) (aQuery.id(R.id.contact_feiliao_button))).background(R.drawable.contact_feiliao_button_style);
				((com.androidquery.AQuery) (aQuery.id(R.id.contact_feiliao_title))).text(R.string.contact_feiliao);
			}
			feiliaoLayout.setVisibility(View.GONE);
		} else {
			feiliaoLayout.setVisibility(View.GONE);
		}

		feiliaoLayout.setVisibility(View.GONE);
		// No IM check runs on this screen, so the IM row is always hidden and there is no float
		// switch to wire.
		imLayout.setVisibility(View.GONE);

		phoneButton.setOnClickListener(phoneClickListener);
		smsButton.setOnClickListener(smsClickListener);
		feiliaoButton.setOnClickListener(feiliaoClickListener);
		robotButton.setOnClickListener(robotClickListener);
		querynetLayout.setOnClickListener(queryNetClickListener);
		returnButton.setOnClickListener(returnClickListener);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// The layout must be set before initViews, because its findViewById calls read from it.
		super.onCreate(bundle);
		setContentView(R.layout.activity_contact_directbank);
		initTabbar();
		initViews();
	}

}
