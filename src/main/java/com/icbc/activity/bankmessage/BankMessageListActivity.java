/*
 * Lists stored bank messages and lets the user delete them one by one or in bulk. When the IM path
 * is available, onCreate finishes at once. Otherwise initMenu parses the menu parameters and sets
 * up the list with a load-more footer. initFunctionButton then uses the session flag and the push
 * switch to pick a prompt dialog, a session request or loadMessages. loadMessages creates the
 * message store that refreshList, the remove methods and ListScrollListener all read, so they
 * depend on it having run; the mode field switches between browsing and delete mode.
 */
package com.icbc.activity.bankmessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.database.BankMessageDao;
import com.icbc.directbank.R;
import com.icbc.util.AppLogger;
import com.icbc.im.connection.IMManager;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.pojo.MenuEntity;
import com.icbc.push.androidpn.PushSettings;
import com.icbc.service.PushServiceHelper;
import com.icbc.service.TransactionService.TransactionType;
import com.icbc.view.ICBCDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BankMessageListActivity extends BaseActivity {
	/**
	 * Assigned only in loadMessages, so it is null until that has run.
	 */
	BankMessageDao messageStore;

	ListView listView;

	View footerView;

	BankMessageAdapter adapter;

	private MenuEntity menuEntity;

	String[] loginParams;

	String[] logoutParams;

	/**
	 * Starts as Normal in initMenu; back presses and the options menu both check it.
	 */
	ListMode mode;

	// 定制或预留
	private View.OnClickListener reserveListener = new OpenPortalSecondListener(this);

	private View.OnClickListener customListener = new OpenSecondLinkNoCloseListener(this);

	private AbsListView.OnScrollListener scrollListener = new ListScrollListener(this);

	private View.OnClickListener footerListener = new LoadMoreClickListener(this);

	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

	private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);

	private View.OnClickListener returnListener = new CloseClickListener(this);

	private void initMenu() {
		try {
			mode = ListMode.Normal;
			PushServiceHelper.refreshPushState();
			menuEntity = (MenuEntity) (getIntent().getSerializableExtra("menu"));
			String loginParam = menuEntity.getLoginParam();
			// indexOf gives -1 without a '?', so +1 keeps the whole string: "x?a|b" and "a|b" both
			// split into ["a","b"].
			loginParam = loginParam.substring(loginParam.indexOf('?') + 1);
			loginParams = loginParam.split("\\|");
			String logoutParam = menuEntity.getLogoutParam();
			logoutParam = logoutParam.substring(logoutParam.indexOf('?') + 1);
			logoutParams = logoutParam.split("\\|");
			aQuery.id(R.id.return_btn).clicked(returnListener);

			footerView = LayoutInflater.from(thisActivity).inflate(R.layout.view_more_detail, null);
			footerView.setOnClickListener(footerListener);

			listView = (ListView) findViewById(R.id.bankmessage_detail_listview);
			listView.addFooterView(footerView);
			// The label picked here matches the listener initFunctionButton attaches for the same
			// session flag.
			if (!getUserSession().isSessionFlagOn())
				aQuery.id(R.id.funButton).text((CharSequence) "预留维护");
			else
				aQuery.id(R.id.funButton).text((CharSequence) "定制");
		} catch (Exception ex) {
			// A missing "menu" extra or parameter throws above; it is only logged, and the later
			// setup, list and footer included, is skipped.
			AppLogger.logError((Object) ex);
		}
	}

	/**
	 * Shows the no-result text once the store count reaches zero; switching the list back on is
	 * left to refreshList.
	 */
	final void removeMessageById(String id) {
		messageStore.deleteMessage(id);
		adapter.removeItemById(id);
		adapter.notifyDataSetChanged();
		if (messageStore.countMessages() <= 0) {
			aQuery.id(R.id.bankmessage_detail_listview).gone();
			aQuery.id(R.id.no_result_txt).visible();
		}
	}

	private void showConfirmDialog(String msg, String okText, String cancelText) {
		AlertDialog dialog = ICBCDialog.createConfirmDialog(thisActivity, msg);
		// -1 and -2 are the dialog's positive and negative button ids.
		dialog.setButton(-1, okText, new OpenFirstLinkListener(this));
		dialog.setButton(-2, cancelText, new OpenSecondLinkListener(this));
		dialog.show();
	}

	/**
	 * The adapter is notified once after the loop, not once per removed "Id".
	 */
	final void removeMessages(List<HashMap<String, String>> items) {
		for (HashMap<String, String> item : items) {
			String id = item.get("Id");
			messageStore.deleteMessage(id);
			adapter.removeItemById(id);
		}
		adapter.notifyDataSetChanged();
		if (messageStore.countMessages() <= 0) {
			aQuery.id(R.id.bankmessage_detail_listview).gone();
			aQuery.id(R.id.no_result_txt).visible();
		}
	}

	/**
	 * Without the session flag, push off shows the option dialog and push on sends the tranFlag 40
	 * request, which SessionCallback answers. With the flag, push off shows the confirm dialog and
	 * push on loads messages directly.
	 */
	private void initFunctionButton() {
		if (!getUserSession().isSessionFlagOn()) {
			aQuery.id(R.id.funButton).clicked(reserveListener);
			if (!PushSettings.isPushSwitchOn(thisActivity.getBaseContext()))
				showOptionDialog("预留手机后您可通过在线方式接收我行余额变动提醒、相关营销信息及更多服务信息，请确认"
								+ "是否继续？", "继续",
						"取消");
			else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("netType", "59");
				params.put("tranFlag", "40");
				params.put("inClientType", "2");
				params.put("inRecordId", PushServiceHelper.getRecordId());
				params.put("inMachineId", PushServiceHelper.getDeviceId());
				params.put("inBindMobile", PushServiceHelper.getBindMobile());

				HttpReqEntity req = new HttpReqEntity();
				req.setReqParams(params);
				req.setTransactionType(TransactionType.EstablishSessionWithOutUpdate);
				doAsync(req, null, new SessionCallback(this), null);
			}
		} else {
			aQuery.id(R.id.funButton).clicked(customListener);
			if (!PushSettings.isPushSwitchOn(thisActivity.getBaseContext()))
				showConfirmDialog("预留手机后您可通过在线方式接收我行余额变动提醒、相关营销信息及更多服务信息，请确认"
								+ "是否继续？", "继续",
						"取消");
			else
				loadMessages();
		}
	}

	final void showOptionDialog(String message, String okText, String cancelText) {
		AlertDialog dialog = ICBCDialog.createConfirmDialog(thisActivity, message);
		dialog.setButton(-1, okText, new OpenPortalFirstListener(this));
		dialog.setButton(-2, cancelText, new DismissAndCloseListener(this));
		dialog.show();
	}

	final void loadMessages() {
		// messageStore is replaced on every call, before the request is sent.
		messageStore = new BankMessageDao();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tranFlag", "5");
		params.put("inMachineId", PushServiceHelper.getDeviceId());
		params.put("netType", "59");
		HttpReqEntity httpReqEntity = new HttpReqEntity();
		httpReqEntity.setReqParams(params);
		httpReqEntity.setTransactionType(TransactionType.EstablishSessionWithOutUpdateWithOutError);

		// 发送异步请求
		doAsync(httpReqEntity, null, new MessageSyncCallback(this), new RefreshCallback(this));
	}

	/**
	 * Listeners are attached only on the non-empty branch, each time with a fresh adapter.
	 */
	final void refreshList() {
		if (messageStore.countMessages() <= 0) {
			aQuery.id(R.id.bankmessage_detail_listview).gone();
			aQuery.id(R.id.no_result_txt).visible();
		} else {
			aQuery.id(R.id.no_result_txt).gone();
			aQuery.id(R.id.bankmessage_detail_listview).visible();
			List<HashMap<String, String>> messages = new ArrayList<HashMap<String, String>>();

			messages.addAll(messageStore.queryMessages("", 10));
			adapter = new BankMessageAdapter(this, thisActivity, messages);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemClickListener);
			listView.setOnItemLongClickListener(itemLongClickListener);
			listView.setOnScrollListener(scrollListener);
		}
	}

	/**
	 * Every row's checkFlag is reset to "false" and the select-all box cleared, so each entry into
	 * delete mode starts with nothing selected.
	 */
	final void enterDeleteMode() {
		mode = ListMode.Del;
		aQuery.id(R.id.normal_header).gone();
		aQuery.id(R.id.del_header).visible();
		aQuery.id(R.id.cancelButton).clicked(new ReloadClickListener(this));
		aQuery.id(R.id.delButton).clicked(new DeleteSelectedClickListener(this));
		aQuery.id(R.id.select_all_layout).clicked(new SelectAllClickListener(this));
		aQuery.id(R.id.select_all_checkbox).checked(false);
		List<HashMap<String, String>> items = adapter.getItems();
		for (HashMap<String, String> item : items) {
			item.put("checkFlag", "false");
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * checkFlag values stay on the rows until the next enterDeleteMode resets them.
	 */
	final void exitDeleteMode() {
		mode = ListMode.Normal;
		aQuery.id(R.id.normal_header).visible();
		aQuery.id(R.id.del_header).gone();
		adapter.notifyDataSetChanged();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 在线详情页面删除
		if (resultCode == Activity.RESULT_OK) {
			// Only request code 1 is handled; its "id" extra is the one ConfirmDeleteListener puts
			// on the detail page's RESULT_OK reply.
			if (requestCode == 1) {
				String id = data.getStringExtra("id");
				removeMessageById(id);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// In delete mode, back only leaves that mode; otherwise it clicks the return button so its
		// close listener does the leaving.
		if (mode == ListMode.Del) {
			exitDeleteMode();
		} else {
			aQuery.id(R.id.return_btn).click();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankmessage_list);
		// On the IM path no list setup happens: it refreshes the public account or shows an alert,
		// then finishes.
		if (!PushServiceHelper.isImAvailable()) {
			initMenu();
			initFunctionButton();
		} else {
			if (PushServiceHelper.isPushEnabled())
				IMManager.getInstance().refreshPublicAccount(thisActivity);
			else
				ICBCDialog.createAlertDialog((Context) thisActivity, "该功能暂不可用，请稍候再试").show();
			finish();
			return;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem item = menu.add(0, 0, 0, "删除信息");
		item.setIcon(R.drawable.content_discard);
		item.setOnMenuItemClickListener(new MenuItemClickListener(this));

		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The menu opens only with items listed and delete mode off, so it cannot be entered
		// twice.
		return listView.getCount() > 0 && mode != ListMode.Del;
	}
}
