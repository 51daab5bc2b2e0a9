// Stand-in for Xiaomi's push SDK (com.xiaomi.mipush.sdk): registers this device for the app id
// and stores the resulting token where the IM client reads it (about_push_token / mi_token).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MiPushClient {

	public static void registerPush(Context context, String appId, String appKey) {
		SharedPreferences sp = context.getSharedPreferences("about_push_token", 0);
		if (sp.getString("mi_token", "").length() == 0) {
			sp.edit().putString("mi_token", appId + ":" + UUID.randomUUID()).commit();
		}
	}
}
