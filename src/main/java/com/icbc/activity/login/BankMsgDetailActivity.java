/*
 * Shows a single bank message whose title and content arrive as the intent extras "title" and
 * "content", with a return button wired to a close listener.
 */
package com.icbc.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;

public class BankMsgDetailActivity extends BaseActivity {
	private TextView titleView;
	private TextView contentView;
	private Button returnButton;
	
	private View.OnClickListener returnListener = new BankMsgDetailCloseListener(this);
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.MsgTitle);
		titleView.setText(getIntent().getStringExtra("title"));
		
		contentView = (TextView) findViewById(R.id.MsgContent);
		contentView.setText(getIntent().getStringExtra("content"));
		
		returnButton = (Button) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(returnListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_msg_detail);
		// initViews must follow setContentView, because findViewById searches the layout just
		// inflated and would return null before it.
		initViews();
	}
}
