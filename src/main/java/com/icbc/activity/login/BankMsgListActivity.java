/*
 * Lists the bank messages passed in the intent extra "result" as a list of string maps. An adapter
 * renders them, an item listener handles taps and a return button closes the screen.
 */
package com.icbc.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BankMsgListActivity extends BaseActivity {
	private ListView msgList;
	private ArrayList<HashMap<String, String>> msgData;
	private Button returnButton;
	
	private AdapterView.OnItemClickListener itemClickListener = new BankMsgItemClickListener(this);
	private View.OnClickListener returnListener = new BankMsgListCloseListener(this);
	
	@SuppressWarnings("unchecked")
	private void initViews() {
		// Unchecked cast: the sender must have put an ArrayList of HashMap<String,String> under
		// "result", or a ClassCastException surfaces where the entries are read.
		msgData = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("result");
		
		returnButton = (Button) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(returnListener);
		
		BankMsgListAdapter msgListAdapter = new BankMsgListAdapter(this, thisActivity, msgData);
		msgList = (ListView) findViewById(R.id.BankMsglist);
		msgList.setAdapter(msgListAdapter);
		msgList.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_msg_list);
		// Runs after setContentView so the view lookups find this layout.
		initViews();
	}
}
