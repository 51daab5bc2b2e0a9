/*
 * Expects msg.obj to be a HashMap whose "opdata" entry is also a HashMap. Passes that entry to
 * WelcomeActivity as "result", with "from" set to "menu", then closes the jump screen.
 */
package com.icbc.activity.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * 欢迎页数据返回后打开欢迎页，本页关闭
 */
class WelcomeResultCallback extends Handler {
	final JumpToWelcomeActivity activity;

	WelcomeResultCallback(JumpToWelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Intent intent = new Intent(activity, WelcomeActivity.class);
		intent.putExtra("result", (HashMap) ((HashMap) msg.obj).get("opdata"));
		intent.putExtra("from", "menu");
		activity.startActivity(intent);
		activity.finish();
	}
}
