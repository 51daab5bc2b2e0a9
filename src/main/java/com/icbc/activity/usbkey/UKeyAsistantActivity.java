/*
 * UKey assistant menu with three buttons. Two of them open UKeyAsistantTipsActivity with help
 * text, and the management button opens or installs the UKey manager. When the session flag is on,
 * initViews sends a user-info request: the success callback stores opData and decides whether the
 * management button is shown, and the error callback hides it. Without a session the button is
 * hidden at once. The navigation-bar back button, the back key and onBackPressed all end in
 * finishPage.
 */
package com.icbc.activity.usbkey;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import br.com.dina.ui.widget.UIButton;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.service.TransactionService.TransactionType;

import java.util.HashMap;

public class UKeyAsistantActivity extends BaseActivity {

	/**什么是U盾**/
	private UIButton whatUKeyButton;
	/**怎样使用U盾**/
	private UIButton useUKeyButton;
	/**U盾管理**/
	UIButton manageUKeyButton;

	/**
	 * 什么是U盾事件处理类
	 */
	private UIButton.ClickListener whatUKeyListener = new WhatUKeyClickListener(this);
	
	/**
	 * 怎样使用U盾事件处理类
	 */
	private UIButton.ClickListener useUKeyListener = new UseUKeyClickListener(this);
	
	/**
	 * U盾管理事件处理类
	 */
	private UIButton.ClickListener manageUKeyListener = new ManageUKeyClickListener(this);

	/**
	 * Op data from the user-info reply. UserInfoCallback writes it and ManageUKeyClickListener
	 * reads it; it is null until the reply arrives.
	 */
	HashMap opData;
	
	private View.OnClickListener backListener = new BackClickListener(this);

	private void initViews() {
		aQuery.id(R.id.navbar_left_btn).clicked(backListener);
		aQuery.id(R.id.navbar_title).text("U盾助手");
		aQuery.id(R.id.navbar_right_btn).gone();

		whatUKeyButton = (UIButton) findViewById(R.id.what_ukey_btn);
		useUKeyButton = (UIButton) findViewById(R.id.use_ukey_btn);
		manageUKeyButton = (UIButton) findViewById(R.id.manage_ukey_btn);

		whatUKeyButton.addClickListener(whatUKeyListener);
		useUKeyButton.addClickListener(useUKeyListener);
		manageUKeyButton.addClickListener(manageUKeyListener);
		
		// Only this branch sends the request, so opData stays null when the flag is off.
		if (getUserSession().isSessionFlagOn()) {
			HashMap <String,String> reqParams = new HashMap<String,String>();
			reqParams.put("tranFlag", "2");
			
			HttpReqEntity entity = new HttpReqEntity();
			entity.setReqParams(reqParams);
			// The request uses a custom op name rather than one of the predefined transaction
			// types, with tranFlag "2" as its only parameter.
			entity.setTransactionType(TransactionType.CustomOpName);
			entity.setOpName("client_HandleUserInfoOp");

			doAsync(entity, null,
					new UserInfoCallback(this), new HideUKeyButtonCallback(this));
		} else {
			manageUKeyButton.setVisibility(View.GONE);
		}
	}

	void finishPage() {
		this.thisActivity.finish();
	}

	@Override
	public void onBackPressed() {
		finishPage();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first event of a held back key finishes the page and is consumed. Repeats and
		// all other keys return false without reaching the superclass handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finishPage();
			result = true;
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set first, because initViews finds its buttons in it with
		// findViewById.
		setContentView(R.layout.activity_ukeyasistant);
		initTabbar();
		initViews();
	}
}
