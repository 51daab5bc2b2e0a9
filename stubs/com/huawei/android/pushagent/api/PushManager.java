// Stand-in for Huawei's push SDK (com.huawei.android.pushagent): gives this device a push token
// and stores it where the IM client reads it (preferences about_push_token / huawei_token).
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	public static void requestToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("about_push_token", 0);
		if (sp.getString("huawei_token", "").length() == 0) {
			sp.edit().putString("huawei_token", UUID.randomUUID().toString()).commit();
		}
	}
}
