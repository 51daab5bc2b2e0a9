/*
 * onCreate adds the tab fragment and the tab bar, may start a guide or ad screen, requests an ad
 * update and starts the IM push service. Launch intents go through handleIntent: the first from
 * onPostCreate and later ones from onNewIntent. handleIntent lets the navigation service handle
 * tab jumps, and for reLogin it refreshes the pages and asks MainHandler to log in again. onResume
 * reloads the menu pages whenever the session flag differs from the last one seen.
 */
package com.icbc.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.init.GuideActivity;
import com.icbc.activity.init.LoadingAdvActivity;
import com.icbc.activity.main.fragment.TabbarFragment;
import com.icbc.directbank.R;
import com.icbc.service.AdvManager;
import com.icbc.service.PushServiceHelper;

/**
 * 主界面：标签页形式的主菜单（常用、生活、投资）与底部快捷标签栏
 */
public class MainActivity extends BaseActivity {

	private TabbarFragment mainView;
	/**
	 * Built at field initialisation, so it exists before onCreate hands it to AdvManager;
	 * handleIntent also sends it message 1 for a re-login.
	 */
	private final Handler handler = new MainHandler(this);
	// 主菜单按此登录状态加载，状态变化后返回本界面时重新加载
	private boolean loggedIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		loggedIn = getUserSession().isSessionFlagOn();
		mainView = new TabbarFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.main_content, mainView).commit();
		initTabbar();

		// 首次启动显示功能简介，否则有可显示的启动广告时显示广告
		if (!getConfiguration().isFirstLaunch()) {
			startActivity(new Intent(this, GuideActivity.class));
		} else if (new AdvManager().hasDisplayableAdv()) {
			startActivity(new Intent(this, LoadingAdvActivity.class));
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
		// The update request is made on every create, whether or not a guide or ad screen was
		// started.
		new AdvManager(handler).requestAdvUpdate();
		PushServiceHelper.startImService(this, new Handler());
	}

	/* 分页视图在 onStart 中建好，之后才处理启动参数 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// Keeps getIntent in step with onNewIntent, so later reads of the intent see this one.
		setIntent(intent);
		boolean reLogin = intent.getBooleanExtra("reLogin", false);
		navigationService.handleTabbarIntent();
		if (reLogin) {
			mainView.refresh();
			// Message 1 makes MainHandler start a login with itself as the callback.
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (loggedIn != getUserSession().isSessionFlagOn()) {
			// loggedIn changes only when it differs from the session flag, so toggling it leaves
			// the two equal again.
			loggedIn = !loggedIn;
			mainView.refresh();
		}
		// 完成登录后待返回的菜单导航
		navigationService.goBack();
	}

	public Fragment getCurrentFragment() {
		return mainView;
	}

	public TabbarFragment getMainView() {
		return mainView;
	}
}
