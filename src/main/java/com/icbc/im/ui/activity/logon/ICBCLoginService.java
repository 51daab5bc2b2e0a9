package com.icbc.im.ui.activity.logon;

import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.icbc.directbank.R;

/**
 * The login panel of the mobile-banking WAP logon: login() checks the typed credentials with the
 * bank (CisnoRequestTask); setLoggedIn(true) tells the screen's handler of the success.
 */
public class ICBCLoginService {

	public enum LoginResult {
		Login, LoginSuccess, MainAcctError
	}

	final LogonWapActivity context;
	/** The password field, which gets the keyboard. */
	View inputView;

	ICBCLoginService(LogonWapActivity activity) {
		this.context = activity;
		this.inputView = activity.findViewById(R.id.im_login_password);
		activity.handler.postDelayed(new ShowKeyboardRunnable(this), 300);
	}

	public void login() {
		String loginId = ((EditText) context.findViewById(R.id.im_login_id)).getText().toString().trim();
		String password = ((EditText) inputView).getText().toString();
		context.setCredentials(loginId, password);
		context.showProgress("正在登录…");
		new CisnoRequestTask(this).send(loginId, password);
	}

	public void setLoggedIn(boolean loggedIn) {
		Message msg = Message.obtain();
		msg.obj = loggedIn ? LoginResult.LoginSuccess : LoginResult.Login;
		msg.getData().putSerializable("result", context.resultMap);
		context.handler.sendMessage(msg);
	}
}
