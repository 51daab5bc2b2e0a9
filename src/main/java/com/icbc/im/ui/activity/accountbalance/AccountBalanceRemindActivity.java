/*
 * Builds one BalanceItem for each menu id of the chat from PublicAccountCardManager, then lists
 * the cards of the chosen item as time and text rows. The button opens an AccountPopup on the
 * shared adapter. Choosing an entry calls onItemChosen, which marks the entry, relabels the button
 * and queries the cards again for that code. The first item is chosen on create.
 */
package com.icbc.im.ui.activity.accountbalance;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.icbc.directbank.R;
import com.icbc.im.application.AppContext;
import com.icbc.im.connection.PublicAccountCardManager;
import com.icbc.im.datastruct.ChatSession;
import com.icbc.im.datastruct.message.BaseMessage;
import com.icbc.im.ui.activity.BaseActivity;
import com.icbc.im.ui.activity.accountbalance.select.AccountAdapter;
import com.icbc.im.ui.activity.accountbalance.select.AccountPopup;
import com.icbc.im.ui.activity.accountbalance.select.BalanceItem;
import com.icbc.im.ui.activity.accountbalance.select.OnItemChosenListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The balance notices of the public account's chat (extra chat_session_id), for the account the
 * user picks: each account is a business of the chat's bank notices.
 */
public class AccountBalanceRemindActivity extends BaseActivity implements View.OnClickListener, OnItemChosenListener {
	private long chatId;
	private Button chooser;
	private ListView list;
	private AccountAdapter adapter;
	private final List<BalanceItem> accounts = new ArrayList<BalanceItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_account_balance);
		// The id is 0 when the extra is missing, and 0 is then used for both the menu and the
		// session lookups.
		chatId = getIntent().getLongExtra("chat_session_id", 0);
		chooser = (Button) findViewById(R.id.im_account_choose);
		list = (ListView) findViewById(R.id.im_balance_list);
		chooser.setOnClickListener(this);
		for (String name : AppContext.getInstance().getPublicAccountManager().getMenuIds(chatId)) {
			BalanceItem item = new BalanceItem();
			// The menu id serves as both the query code and the label shown.
			item.code = name;
			item.label = name;
			accounts.add(item);
		}
		adapter = new AccountAdapter(this);
		adapter.setItems(accounts, 0);
		// With no menu ids nothing is chosen, and the list stays without an adapter.
		if (!accounts.isEmpty()) {
			onItemChosen(0);
		}
	}

	@Override
	public void onClick(View v) {
		// Each click makes a new popup, but the adapter is shared, so the current choice stays
		// marked.
		AccountPopup popup = new AccountPopup(this);
		popup.setAdapter(adapter);
		popup.setOnItemChosenListener(this);
		popup.showAsDropDown(chooser);
	}

	@Override
	public void onItemChosen(int position) {
		BalanceItem item = accounts.get(position);
		adapter.setItems(accounts, position);
		chooser.setText(item.label);
		PublicAccountCardManager manager = AppContext.getInstance().getPublicAccountManager();
		ChatSession chat = AppContext.getInstance().getSessionManager().getSession(chatId);
		List<String> rows = new ArrayList<String>();
		// Formats in the device's default time zone; Locale.CHINA only affects the text.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		for (BaseMessage msg : manager.queryCards(chat, item.code)) {
			// Each row is the formatted time, a newline, then the message's extra info.
			rows.add(format.format(new Date(msg.getServerTime())) + "\n" + msg.getExtraInfo());
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
