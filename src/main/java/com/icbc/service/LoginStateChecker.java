/*
 * After a login succeeds, it runs a push user info sync for the activity.
 */
package com.icbc.service;

import com.icbc.activity.base.BaseActivity;

/**
 * 登录成功后的处理：会话已建立时同步推送用户信息
 */
public final class LoginStateChecker {
	public static void onLoginSuccess(BaseActivity activity) {
		PushServiceHelper.syncUserInfo(activity);
	}
}
