/*
 * Handles a tap on a push notification and passes it on, finishing itself in both branches. When
 * IM is available, it builds or extracts a chat intent. That intent goes through the navigation
 * service if AppConfig is initialized, and otherwise through a relaunch via the app's view URI.
 * When IM is not available, it packs the notification extras into that URI's query instead.
 */
package com.icbc.activity.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.icbc.activity.base.BaseActivity;
import com.icbc.application.AppConfig;
import com.icbc.im.connection.IMManager;
import com.icbc.im.ui.activity.chat.PublicChatActivity;
import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService.MenuType;
import com.icbc.service.PushServiceHelper;
import com.icbc.util.AppLogger;
import com.icbc.util.ParamUtils;

import java.util.HashMap;

public class NotificationReceiveActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content view is set; none is set here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (PushServiceHelper.isImAvailable()) {
			long chatSessionId = -1;
			Intent i = getIntent();
			Intent IMIntent = null;
			Bundle bundle = null;

			// Two fixed session ids each build a PublicChatActivity intent with a different
			// service name. -1, the default when the extra is absent, takes a ready-made intent
			// from the "IMIntent" extra. Any other id leaves IMIntent null, and it is still passed
			// on.
			chatSessionId = i.getLongExtra("chat_session_id", -1);
			bundle = i.getExtras();

			if (chatSessionId == -1) {
				IMIntent = (Intent) (bundle.get("IMIntent"));
			} else if (chatSessionId == 90000000l) {
				IMIntent = new Intent(thisActivity, PublicChatActivity.class);
				IMIntent.putExtra("chat_session_id", chatSessionId);
				IMIntent.putExtra("name", IMManager.onlineServiceName);
			} else if (chatSessionId == 90000002l) {
				IMIntent = new Intent(thisActivity, PublicChatActivity.class);
				IMIntent.putExtra("chat_session_id", chatSessionId);
				IMIntent.putExtra("name", IMManager.bankServiceName);
			}

			// When the app is already set up, the chat intent travels as the other-param of a
			// nativeobject menu entry named "IMPushReceive". Otherwise the app is started through
			// its URI and the intent rides along as an extra.
			if (AppConfig.getInstance().isInitialized()) {
				MenuEntity menuEntity = new MenuEntity();
				menuEntity.setType(MenuType.nativeobject.toString());
				menuEntity.setParam("IMPushReceive");
				menuEntity.setOtherParam(IMIntent);
				thisActivity.navigationService.openMenu(menuEntity);
			} else {
				String startbanking = "com.icbc.androidclient://startType=PUSHNOTIFICATIONRECEIVE";
				Uri uri = null;
				uri = Uri.parse(startbanking);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.putExtra("IMIntent", IMIntent);
				thisActivity.startActivity(intent);
			}
			thisActivity.finish();
		} else {

			HashMap<String, String> hashMap = new HashMap<String, String>();
			Intent intent = getIntent();
			String notificationId = intent.getStringExtra("notificationId");
			String notificationApiKey = intent.getStringExtra("notificationApiKey");
			String notificationTitle = intent.getStringExtra("notificationTitle");
			String notificationMessage = intent.getStringExtra("notificationMessage");
			String notificationUri = intent.getStringExtra("notificationUri");

			hashMap.put("notificationId", notificationId);
			hashMap.put("notificationApiKey", notificationApiKey);
			hashMap.put("notificationTitle", notificationTitle);
			hashMap.put("notificationMessage", notificationMessage);
			hashMap.put("notificationUri", notificationUri);

			AppLogger.log("NotificationReceiveActivity", notificationId);
			AppLogger.log("NotificationReceiveActivity", notificationApiKey);
			AppLogger.log("NotificationReceiveActivity", notificationTitle);
			AppLogger.log("NotificationReceiveActivity", notificationMessage);
			AppLogger.log("NotificationReceiveActivity", notificationUri);

			// All five extras, null values included, go into the map whose ParamUtils.buildParams
			// result is appended after the "&". This hands them to the started screen through the
			// URI.
			String startbanking = "com.icbc.androidclient://startType=PUSHNOTIFICATIONRECEIVE&"
					+ ParamUtils.buildParams(hashMap);

			Uri uri = Uri.parse(startbanking);
			Intent itStartDb = new Intent(Intent.ACTION_VIEW, uri);
			thisActivity.startActivity(itStartDb);
			thisActivity.finish();
		}
	}
}
