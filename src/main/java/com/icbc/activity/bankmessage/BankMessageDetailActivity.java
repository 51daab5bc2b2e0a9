/*
 * Shows one bank message's date and content taken from the launching intent, with return and
 * delete buttons. Delete goes through a confirm dialog that passes messageId back to the caller as
 * the activity result.
 */
package com.icbc.activity.bankmessage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;

public class BankMessageDetailActivity extends BaseActivity {

	private Button returnButton;
	private Button deleteButton;
	private TextView dateView;
	private TextView contentView;

	/**
	 * Empty until initViews reads the "id" extra; ConfirmDeleteListener puts it on the result.
	 */
	String messageId = "";

	private View.OnClickListener returnListener = new ReturnClickListener(this);

	private View.OnClickListener deleteListener = new DeleteClickListener(this);

	private void initViews() {
		dateView = (TextView) findViewById(R.id.MsgDate);
		String date = getIntent().getStringExtra("date");
		// The "date" extra must be present, since replaceAll is called on it; "a\nb" is shown as
		// "a b".
		date = date.replaceAll("\n", " ");
		dateView.setText("日期：" + date);
		contentView = (TextView) findViewById(R.id.MsgContent);
		String msgContent = getIntent().getStringExtra("content");
		contentView.setText(msgContent);
		returnButton = (Button) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(returnListener);
		deleteButton = (Button) findViewById(R.id.delButton);
		deleteButton.setOnClickListener(deleteListener);
		messageId = getIntent().getStringExtra("id");
	}

	public void finishPage() {
		thisActivity.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankmessage_detail);
		initViews();
	}

}
