/*
 * Shows a title and HTML help text passed in the "title" and "tips" intent extras, as
 * WhatUKeyClickListener and UseUKeyClickListener set them. The right navigation button is hidden.
 * The left one, the back key and onBackPressed all close the screen through finishPage.
 */
package com.icbc.activity.usbkey;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;

public class UKeyAsistantTipsActivity extends BaseActivity {

	/**
	 * 提示展示
	 */
	private WebView tipsWebView;
	
	private View.OnClickListener backListener = new TipsBackClickListener(this);
	
	private void initViews() {
		tipsWebView = (WebView) findViewById(R.id.tips_webview);
		// The tips string is loaded as UTF-8 HTML with a null base URL, so it is rendered from the
		// string itself rather than fetched.
		tipsWebView.loadDataWithBaseURL(null, getIntent().getStringExtra("tips"),
				"text/html", "utf-8", null);
		
		aQuery.id(R.id.navbar_right_btn).gone();
		aQuery.id(R.id.navbar_left_btn).clicked(backListener);
		aQuery.id(R.id.navbar_title).text(getIntent().getStringExtra("title"));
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
		// Only the first back-key event closes the screen and returns true; every other event
		// returns false.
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

		setContentView(R.layout.activity_ukeyasistant_tips);
		initTabbar();
		initViews();
	}
}
