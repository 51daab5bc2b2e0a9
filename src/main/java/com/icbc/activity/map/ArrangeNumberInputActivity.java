/*
 * Reads the branch and business maps from the intent extras and shows their names. Sets the SMS
 * type to the first label of SmsTypeArray, and wires the return, SMS type and submit buttons to
 * their listeners. getSmsTypeCode turns the chosen label into a code, and showSmsTypeDialog shows
 * the single-choice list that the type listener uses.
 */
package com.icbc.activity.map;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;

import java.util.HashMap;

/**
 * 手机取号：显示网点和业务，填写手机号码、选择短信类型后提交取号。
 */
public class ArrangeNumberInputActivity extends BaseActivity {

	/** 网点信息（MapInfo 中的一项） */
	HashMap netInfo;
	/** 所取号的业务（iBusiList 中的一项） */
	HashMap busiInfo;
	/**
	 * Shows the chosen SMS type label, starting with the first entry of the array.
	 */
	TextView smsTypeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arrangenumber_input);
		initTabbar();
		netInfo = (HashMap) getIntent().getSerializableExtra("netInfo");
		busiInfo = (HashMap) getIntent().getSerializableExtra("busiInfo");

		aQuery.id(R.id.return_btn).clicked(new FinishClickListener(this));
		// Both extras must be present, since a missing map throws when its name is read.
		aQuery.id(R.id.netnode_name).text((CharSequence) netInfo.get("Name"));
		aQuery.id(R.id.busi_name).text((CharSequence) busiInfo.get("busiName"));
		smsTypeText = aQuery.id(R.id.sms_type_text).text(getResources().getStringArray(R.array.SmsTypeArray)[0])
				.clicked(new SmsTypeClickListener(this)).getTextView();
		aQuery.id(R.id.submit_btn).clicked(new SendSmsClickListener(this));
	}

	/** 短信类型（R.array.SmsTypeArray 中的一项）的代码 */
	static String getSmsTypeCode(String label) {
		// Only the label "取号并到号提醒" gives "2"; any other label, including null, gives "1".
		return "取号并到号提醒".equals(label) ? "2" : "1";
	}

	final void showSmsTypeDialog(String[] items, int checkedItem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择短信类型");
		// The selection listener receives the same items array that the dialog shows.
		builder.setSingleChoiceItems(items, checkedItem, new SmsTypeSelectListener(this, items));
		builder.create().show();
	}
}
