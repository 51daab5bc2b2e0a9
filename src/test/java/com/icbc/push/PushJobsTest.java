package com.icbc.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.icbc.activity.bankmessage.BankMessageListActivity;
import com.icbc.application.AppConfig;
import com.icbc.application.SessionInfo;
import com.icbc.push.androidpn.PushSettings;

import phone.AppRun;
import phone.Phone;
import stub.bank.PushHandlers;
import stub.push.PushServer;

/** Push jobs from the program's start; the bank stand-in closes its IM (ServerIMOpenFlag 1) where push goes through androidpn. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	/** What a new process on this phone starts with (the app's singletons and database outlive a test here). */
	@Before
	public void freshStart() {
		SessionInfo.getInstance().setSessionFlag("0");
		AppConfig.getInstance().setBindMobileNeverTip(false);
	}

	@After
	public void reopenIm() {
		System.clearProperty("bank.ServerIMOpenFlag");
	}

	private static Phone startWithoutIm() throws Exception {
		System.setProperty("bank.ServerIMOpenFlag", "1");
		return AppRun.toMain();
	}

	/** Pushes to this phone's push client once it has logged in and listens (it then stamps its last activity). */
	private static void push(Phone phone, String title, String message) {
		for (int i = 0; i < 100 && !phone.app.getSharedPreferences("ICBC_pushSetting", 0).contains("lastActiveTimeStamp"); i++)
			phone.waitMs(100);
		assertEquals(1, PushServer.push(PushSettings.getDeviceIdentifier(phone.app), title, message, ""));
		phone.waitMs(500);
	}

	/** The main screen offers to bind the phone; the bind page (with an SMS code) saves it, and a push shows, counts and opens the bank messages. */
	@Test
	public void bindThenPushOpensBankMessages() throws Exception {
		Phone phone = startWithoutIm();
		phone.click("继续");
		phone.run("sms 95588 您的绑定验证码为381204");
		phone.waitMs(1000);
		String js = shadowOf((WebView) phone.need("WebViewCore")).getLastLoadedUrl();
		assertEquals("javascript:ICBCAutoFillSMSVerifyCodeTools.handleSMS({'smsText':'您的绑定验证码为381204'});", js);
		// the binding page: the bank binds this phone to the mobile and issues its record id
		String issued = PushHandlers.bind(PushSettings.getDeviceIdentifier(phone.app), "13800000001");
		phone.js("Native.savePushConfig", "{\"pushSwitch\":\"1\",\"pushBindMobile\":\"13800000001\",\"pushRecordId\":\"" + issued + "\"}");

		push(phone, "余额变动", "您的账户余额有变动");
		Notification n = phone.notifications().get(0);
		assertEquals("余额变动", shadowOf(n).getContentTitle());
		assertEquals("您的账户余额有变动", shadowOf(n).getContentText());
		assertEquals("1", PushSettings.getNotificationNumber(phone.app));

		phone.tap(0);
		assertTrue(phone.waitFor("left_txt", 5000));
		assertTrue(phone.top() instanceof BankMessageListActivity);
		assertEquals("0", PushSettings.getNotificationNumber(phone.app));
	}

	/** Push switched off on the bind page: the push client ends and no push reaches the phone. */
	@Test
	public void pushOffEndsPushClient() throws Exception {
		Phone phone = startWithoutIm();
		phone.click("继续");
		phone.js("Native.savePushConfig", "{\"pushSwitch\":\"1\",\"pushBindMobile\":\"13800000001\",\"pushRecordId\":\"r1\"}");
		push(phone, "余额变动", "您的账户余额有变动");
		phone.js("Native.savePushConfig", "{\"pushSwitch\":\"0\",\"pushBindMobile\":\"13800000001\",\"pushRecordId\":\"r1\"}");
		phone.waitMs(1000);
		assertEquals(0, PushServer.push(PushSettings.getDeviceIdentifier(phone.app), "余额变动", "您的账户余额有变动", ""));
	}

	/** Declining the bind prompt; after login the bank binds the login mobile and the push client comes online. */
	@Test
	public void loginBindsPush() throws Exception {
		Phone phone = startWithoutIm();
		phone.click("取消");
		AppRun.login(phone, "13800000001", "abc123");
		push(phone, "登录提醒", "您已登录");
		assertEquals("13800000001", PushSettings.getPushBindMobile(phone.app));
		assertEquals("登录提醒", shadowOf(phone.notifications().get(0)).getContentTitle());
	}

	/** With IM, after login: 消息 opens the installed IM app with the bank's data for this session. */
	@Test
	public void messengerOpensImApp() throws Exception {
		Phone phone = AppRun.toMain();
		phone.run("install com.example.im");
		AppRun.login(phone, "13800000001", "abc123");
		phone.back();
		phone.click("消息");
		phone.waitMs(500);
		String uri = phone.outside.get(phone.outside.size() - 1).getDataString();
		assertTrue(uri, uri.startsWith("com.example.im://startType=EBANKAPPINJECT&ENCTRANDATA="));
		String data = uri.replaceAll(".*ENCTRANDATA=([^&]*).*", "$1");
		assertTrue(new String(java.util.Base64.getDecoder().decode(data), "UTF-8").startsWith("user=13800000001&"));
	}
}
