/*
 * Builds the More screen's table and buttons, and relabels the login button from the session flag
 * on every resume. A click on that button goes through handleClick. With a session, it sends a
 * sign-off request whose reply MoreHttpCallback passes to handleResult, which clears the flag and
 * opens a farewell page. Without one, it posts a Login message to MoreLoginHandler. The Direct
 * Bank build uses its own sign-off operation and farewell activity.
 */
package com.icbc.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import br.com.dina.ui.widget.UIButton;
import br.com.dina.ui.widget.UITableView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.login.DirectBankFarewellActivity;
import com.icbc.activity.login.FarewellActivity;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.directbank.R;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.service.ICBCLoginService.LoginResult;

import java.util.HashMap;

/**
 * 更多：检测新版本、功能简介、更多应用、联系我们、登录/退出
 */
public class MoreActivity extends BaseActivity {

	/**
	 * Receives the Login request that handleClick posts when no session is on.
	 */
	Handler loginCallback = new MoreLoginHandler(this);
	private Button loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);

		UITableView tableView = (UITableView) findViewById(R.id.more_tableview);
		tableView.addBasicItem("检测新版本");
		tableView.addBasicItem("功能简介");
		tableView.setClickListener(new MoreUpdateListener(this));
		tableView.commit();
		((UIButton) findViewById(R.id.more_app_btn)).addClickListener(new MoreAppClickListener(this));
		((UIButton) findViewById(R.id.more_contact_btn)).addClickListener(new MoreContactClickListener(this));
		loginButton = (Button) findViewById(R.id.more_login_btn);
		loginButton.setOnClickListener(new MoreClickListener(this));

		initTabbar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Relabels the button here as well as after login and sign-off, so a session change made
		// on another screen shows when the user returns.
		updateLoginButton();
	}

	private void updateLoginButton() {
		loginButton.setText(getUserSession().isSessionFlagOn() ? "安全退出" : "登录");
	}

	/* 已登录时退出，否则登录 */
	void handleClick() {
		if (getUserSession().isSessionFlagOn()) {
			// The sign-off request carries no parameters, only the operation name.
			HttpReqEntity reqEntity = new HttpReqEntity(
					Constants.clientVersionType == ClientVersionType.DirectBank ? "DirectBankSignOffOp" : "SignOffOp",
					new HashMap<String, String>());
			doAsync(reqEntity, new MoreHttpCallback(this));
		} else {
			// Posts what 0 with LoginResult.Login as obj, the same form of message the handler
			// would get from elsewhere.
			loginCallback.sendMessage(Message.obtain(loginCallback, 0, LoginResult.Login));
		}
	}

	void handleLoginSuccess(HashMap<String, Object> result) {
		// Only relabels the button after a login; the result map is not read here.
		updateLoginButton();
	}

	/* 退出应答：结束会话，显示告别页 */
	void handleResult(HashMap<String, Object> opdata) {
		// The flag is cleared locally before the farewell page opens, so the button switches back
		// to the login label at once.
		getUserSession().setSessionFlag("0");
		updateLoginButton();
		Intent intent = new Intent(this, Constants.clientVersionType == ClientVersionType.DirectBank
				? DirectBankFarewellActivity.class : FarewellActivity.class);
		intent.putExtra("opdata", opdata);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
