/*
 * Bank notices are shown the same way as the message list: the intent extra "result" supplies a
 * list of string maps, displayed through a notice adapter with item and return listeners.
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

public class BankNoticeListActivity extends BaseActivity {
	private ListView noticeList;
	private ArrayList<HashMap<String, String>> noticeData;
	private Button returnButton;
	
	private AdapterView.OnItemClickListener itemClickListener = new BankNoticeItemClickListener(this);
	private View.OnClickListener returnListener = new BankNoticeCloseListener(this);
	
	@SuppressWarnings("unchecked")
	private void initViews() {
		// If "result" is absent, the cast yields null and the adapter receives a null list.
		noticeData = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("result");
		
		returnButton = (Button) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(returnListener);
		
		BankNoticeListAdapter noticeListAdapter = new BankNoticeListAdapter(this, thisActivity, noticeData);
		noticeList = (ListView) findViewById(R.id.BankNoticelist);
		noticeList.setAdapter(noticeListAdapter);
		noticeList.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_notice_list);
		// Views are bound only after the content view is set, since findViewById would return null
		// earlier.
		initViews();
	}
}
