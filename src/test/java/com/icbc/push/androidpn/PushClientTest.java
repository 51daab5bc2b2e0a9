/*
 * Drives the androidpn push client against a local PushServer. setUp points the client's xmppPort
 * at that server and starts it, and tearDown undoes both. Tests either start NotificationService
 * through Robolectric, wait for its login and push to it, or call the client's parts directly:
 * settings, registrar, packet XML, reconnect timing.
 */
package com.icbc.push.androidpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import stub.push.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushClientTest {

	private static final int PORT = 18223;
	private final Application app = RuntimeEnvironment.getApplication();
	private PushServer server;
	private ServiceController<NotificationService> service;
	private String launcherPort;

	@Before
	public void setUp() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// setProperty returns the value it replaced, kept here so tearDown can put the launcher's
		// port back.
		launcherPort = (String) PushSettings.loadProperties(app).setProperty("xmppPort", String.valueOf(PORT));
		server = PushServer.start(PORT);
	}

	@After
	public void tearDown() throws Exception {
		// Stays null in tests that never start the service, such as the switch-off, XML and
		// retry-interval ones.
		if (service != null)
			service.destroy();
		server.stop();
		PushSettings.loadProperties(app).setProperty("xmppPort", launcherPort);
	}

	private void startService(Intent intent) {
		// create() runs only onCreate, so the client's connection work must begin there for the
		// later waits to succeed.
		service = Robolectric.buildService(NotificationService.class, intent).create();
	}

	private void waitOnline(boolean online) throws InterruptedException {
		String user = PushSettings.getDeviceIdentifier(app);
		// Polls up to 400 times at 50 ms, about 20 seconds, then asserts, so a timeout fails
		// showing the state actually reached.
		for (int i = 0; i < 400 && server.isOnline(user) != online; i++)
			Thread.sleep(50);
		assertEquals(online, server.isOnline(user));
	}

	/** Pushes once the client has logged in and listens (LoginTask then stamps its activity), returns the notification shown. */
	private Notification pushAndWait(String title, String message, String uri) throws Exception {
		// The stamp appears once login has finished, so a push sent earlier could find no listener
		// on the device.
		for (int i = 0; i < 400 && !app.getSharedPreferences("ICBC_pushSetting", 0).contains("lastActiveTimeStamp"); i++)
			Thread.sleep(50);
		waitOnline(true);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears earlier notifications so the loop below can only return the one this push
		// produces.
		manager.cancelAll();
		assertEquals(1, server.send(PushSettings.getDeviceIdentifier(app), title, message, uri));
		for (int i = 0; i < 200; i++) {
			// Idling the main looper runs work the client posted there, which is where the
			// notification gets shown.
			shadowOf(Looper.getMainLooper()).idle();
			List<Notification> shown = shadowOf(manager).getAllNotifications();
			if (!shown.isEmpty())
				return shown.get(0);
			Thread.sleep(50);
		}
		throw new AssertionError("no notification");
	}

	private String savedUsername() {
		return app.getSharedPreferences("ICBC_pushSetting", 0).getString("username", "");
	}

	/** Push switched off: the client is stopped, and a later start request leaves it off. */
	@Test
	public void switchOffStopsTheClient() throws Exception {
		HashMap<String, String> config = new HashMap<String, String>();
		config.put("pushSwitch", "0");
		// Cleared first so the null check at the end sees only starts requested after the switch
		// is saved.
		shadowOf(app).clearStartedServices();
		PushSettings.savePushSettings(config, app);
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		new PushRegistrar(app).start();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** The push packet: its XML, read back by the provider, gives the same fields (escaped text, unknown elements skipped, a missing one stays null). */
	@Test
	public void notificationIqRoundTrip() throws Exception {
		NotificationIQ sent = new NotificationIQ();
		sent.setId("n1");
		sent.setTitle("余额 <变动> & 提醒");
		sent.setMessage("尾号'4455'");
		XmlPullParser parser = new MXParser();
		// An unknown <extra> before the title and an <after/> following the packet check that the
		// provider skips foreign elements and stops at its own end tag.
		parser.setInput(new StringReader("<iq>" + sent.getChildElementXML().replace("<title>", "<extra>x</extra><title>") + "<after/></iq>"));
		parser.next();
		// The first next() reaches <iq>, the second the notification start tag, where parseIQ
		// expects the parser to stand.
		parser.next();
		NotificationIQ got = (NotificationIQ) new NotificationIQProvider().parseIQ(parser);
		assertEquals("n1|余额 <变动> & 提醒|尾号'4455'|null|null", got.getId() + "|" + got.getTitle() + "|" + got.getMessage() + "|" + got.getApiKey() + "|" + got.getUri());
		assertEquals("notification", parser.getName());
		assertEquals(XmlPullParser.END_TAG, parser.getEventType());
	}

	@Test
	public void reRegistersWhenTheServerRefusesTheStoredAccount() throws Exception {
		// 服务器不认识的账户：登录返回401，清除后重新注册
		app.getSharedPreferences("ICBC_pushSetting", 0).edit().putString("username", "stale").putString("password", "x").commit();
		startService(new Intent(app, NotificationService.class));
		pushAndWait("t1", "m1", "");
		assertEquals(PushSettings.getDeviceIdentifier(app), savedUsername());

		// 本地账户丢失而服务器已有此设备的账户：注册返回409，按已注册登录
		service.destroy();
		// Waits for the old session to drop before wiping the local account, so the next start
		// meets a server that still knows this device.
		waitOnline(false);
		app.getSharedPreferences("ICBC_pushSetting", 0).edit().clear().commit();
		startService(new Intent(app, NotificationService.class));
		assertEquals("m2", pushAndWait("t2", "m2", "").extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void lostConnectionStartsReconnecting() throws Exception {
		startService(new Intent(app, NotificationService.class));
		pushAndWait("t", "m", "");
		Field field = NotificationService.class.getDeclaredField("xmppManager");
		field.setAccessible(true);
		// The private xmppManager is read by reflection to watch its reconnection thread.
		XmppManager manager = (XmppManager) field.get(service.get());
		server.stop();
		for (int i = 0; i < 100 && !manager.reconnection.isAlive(); i++)
			Thread.sleep(50);
		assertTrue(manager.reconnection.isAlive());
	}

	@Test
	public void reconnectWaitGrowsWithFailures() throws Exception {
		// The thread is never started; only its interval method is called.
		ReconnectThread thread = new ReconnectThread(null);
		Method interval = ReconnectThread.class.getDeclaredMethod("getRetryInterval");
		interval.setAccessible(true);
		// Pairs of retry count and expected interval, taken on both sides of each step: counts 0–7
		// give 60, 8–13 give 120, 14–20 give 300, and 21 gives 600.
		int[][] expected = { { 0, 60 }, { 7, 60 }, { 8, 120 }, { 13, 120 }, { 14, 300 }, { 20, 300 }, { 21, 600 } };
		for (int[] e : expected) {
			thread.setRetryCount(e[0]);
			// e[1] is boxed to Integer, so this passes only if the method returns an int equal to
			// it.
			assertEquals(e[1], interval.invoke(thread));
		}
	}
}
