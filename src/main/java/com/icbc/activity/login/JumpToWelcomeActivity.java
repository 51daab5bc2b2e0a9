/*
 * Blank placeholder screen that, on creation, asks the server for the welcome page through a
 * custom-named CardService operation; WelcomeResultCallback handles the reply.
 */
package com.icbc.activity.login;

import android.os.Bundle;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.service.CardService;
import com.icbc.service.TransactionService.TransactionType;

import java.util.HashMap;

/**
 * 请求欢迎页面，用于跳转到welcome页面
 */
public class JumpToWelcomeActivity extends BaseActivity {
	private CardService welcomeService;

	private void requestWelcomePage() {
		WelcomeResultCallback callback = new WelcomeResultCallback(this);
		welcomeService = new CardService(this);
		// The empty map means the operation is sent with no extra fields.
		welcomeService.execute(TransactionType.CustomOpName, "ServiceWelcomPageOp", new HashMap(), callback);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.empty_view);
		requestWelcomePage();
	}
}
