/*
 * Drives the app's user flows under Robolectric through the Phone helper: a cold start to the main
 * screen in two flavours, deep links by start type, splash and menu adverts, menu drag and
 * sub-menus, the More screen, error routing of bank requests, a card activation callback, notices,
 * the test camera screen, a crash exit and encrypted data for other apps. Expected values mostly
 * come from the stub BankServer's JSON data, read through BankServer.readData and menu, so the
 * assertions follow that data rather than fixed copies. freshProcess resets shared singletons
 * before each test. Tests that change static settings restore them in finally.
 */
package com.icbc.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.common.ErrorActivity;
import com.icbc.activity.common.NullActivity;
import com.icbc.activity.init.LoadingAdvActivity;
import com.icbc.activity.main.MainActivity;
import com.icbc.activity.main.MoreActivity;
import com.icbc.activity.main.SubMenuActivity;
import com.icbc.activity.test.TestActivity;
import com.icbc.application.AppConfig;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.application.Constants.StartInjectType;
import com.icbc.application.SessionInfo;
import com.icbc.database.AdvDb;
import com.icbc.database.MenuDao;
import com.icbc.directbank.R;
import com.icbc.pojo.AdvEntity;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.pojo.MenuEntity;
import com.icbc.service.AdvManager;
import com.icbc.service.ICBCNavigationService;
import com.icbc.service.TransactionService.TransactionType;
import com.icbc.util.DeviceInfo;
import com.icbc.view.DragGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import phone.AppRun;
import phone.Phone;
import stub.bank.BankServer;

/** The start, main screens and common screens, each job from the program's start as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

	/** What a new process starts with (the app's singletons outlive a test here). */
	@Before
	public void freshProcess() {
		SessionInfo.getInstance().setSessionFlag("0");
		AppConfig.getInstance().setInitialized(false);
		// The service is built with null only to reach clearNavigation, which empties the
		// navigation state kept from the previous test.
		new ICBCNavigationService(null).clearNavigation();
	}

	private static String text(Phone phone, String id) {
		return ((TextView) phone.need(id)).getText().toString();
	}

	/** A deep link from another app; on a cold start the tester picks the stand-in server. */
	private static void link(Phone phone, String data) {
		// The link data is appended to the app's own scheme. The server picker appears only on a
		// cold start: item 1 takes a listed choice, while item 0 opens manual entry (see
		// testServerTypedByHand).
		phone.open(new Intent(Intent.ACTION_VIEW, Uri.parse("com.icbc.androidclient://" + data)));
		if (phone.find("select_dialog_listview") != null) {
			phone.item("select_dialog_listview", 1);
			phone.click("确定");
		}
	}

	private static void waitUntil(Phone phone, java.util.function.BooleanSupplier done) {
		// Gives up silently after 100 tries of 100 ms, 10 s in all. Callers assert right
		// afterwards, so a wait that ran out shows up as that assertion failing.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			phone.waitMs(100);
	}

	/** The menu ids of the main page that shows this one (null: of all pages), in its order (the grid lays out only what fits on the screen). */
	private static ArrayList<String> page(Phone phone, String id) {
		return page(phone, id, false);
	}

	/** The user scrolls the main page's grid to this menu (below the advert carousel it may be out of sight). */
	private static void scrollTo(Phone phone, String id) {
		page(phone, id, true);
		phone.settle();
	}

	/**
	 * Walks the view tree breadth first from the top activity's decor view. Children are appended
	 * to the same list while it is being iterated, and a DragGridView is read but not descended
	 * into. Ids come from the grid's adapter, not its child views, so menus laid out off screen
	 * are included.
	 */
	private static ArrayList<String> page(Phone phone, String id, boolean scroll) {
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<View> views = new ArrayList<View>();
		views.add(phone.top().getWindow().getDecorView());
		for (int i = 0; i < views.size(); i++)
			if (views.get(i) instanceof DragGridView) {
				ArrayList<String> grid = new ArrayList<String>();
				for (int n = 0; n < ((DragGridView) views.get(i)).getAdapter().getCount(); n++)
					grid.add(((MenuEntity) ((DragGridView) views.get(i)).getAdapter().getItem(n)).getId());
				// With id null, every grid's ids are concatenated; otherwise only grids holding id
				// are taken. For pages [a, b] and [c, d] and id "c", the result is [c, d].
				if (id == null || grid.contains(id))
					ids.addAll(grid);
				// setSelection scrolls the grid so the menu is laid out, which lets a later click
				// find it.
				if (scroll && grid.contains(id))
					((DragGridView) views.get(i)).setSelection(grid.indexOf(id));
			} else if (views.get(i) instanceof ViewGroup)
				for (int c = 0; c < ((ViewGroup) views.get(i)).getChildCount(); c++)
					views.add(((ViewGroup) views.get(i)).getChildAt(c));
		return ids;
	}

	private static JSONObject adverts() throws Exception {
		return JSON.parseObject(BankServer.readData("adverts.json"));
	}

	/** On to the main screen, past the feature guide of a first start. */
	private static void toMain(Phone phone) {
		// Tries at most 50 times, 100 ms apart. The feature guide is closed with back, and the
		// method returns without failing if the main screen never comes.
		for (int i = 0; i < 50 && !(phone.top() instanceof MainActivity); i++) {
			if (phone.top() instanceof com.icbc.activity.init.GuideActivity)
				phone.back();
			phone.waitMs(100);
		}
	}

	/** The main page of a flavour shows the server's menus of its common page; the server config is stored. */
	private static void assertMainScreen(Phone phone, String initFile) throws Exception {
		assertTrue(phone.top() instanceof MainActivity);
		JSONObject init = JSON.parseObject(BankServer.readData(initFile));
		ArrayList<String> grid = page(phone, null);
		for (Object m : init.getJSONObject("menuJSON").getJSONObject("mainmenu").getJSONArray("common")) {
			JSONObject menu = (JSONObject) m;
			// A menu should be on the page when show is "1" and logoutShow is anything but "0".
			// For example, show "1" with no logoutShow is shown, and show "1" with logoutShow "0"
			// is not. The id is the assertion message, so a failure names the menu.
			boolean shown = "1".equals(menu.getString("show")) && !"0".equals(menu.getString("logoutShow"));
			assertEquals(menu.getString("id"), shown, grid.contains(menu.getString("id")));
		}
		// The URLs from the server's init data must have been stored in AppConfig.
		assertEquals(init.getString("moreAppUrl"), AppConfig.getInstance().getMoreAppUrl());
		assertEquals(init.getString("updateAPKURL"), AppConfig.getInstance().getUpdateApkUrl());
	}

	@Test
	public void startReachesMainScreen() throws Exception {
		Phone phone = AppRun.toMain();
		assertMainScreen(phone, "init_full.json");
		assertEquals("手机银行", text(phone, "main_title"));
		// turned to landscape, the screen is made again with its menu pages
		phone.turn();
		// The rebuilt screen may open on the splash advert, which is skipped before the main
		// screen is checked again.
		if (phone.top() instanceof LoadingAdvActivity)
			phone.click("跳过");
		assertMainScreen(phone, "init_full.json");
	}

	@Test
	public void directBankFlavourReachesItsMainScreen() throws Exception {
		ClientVersionType flavour = Constants.clientVersionType;
		// The flavour is a static, so it is put back in finally for the tests that follow.
		Constants.clientVersionType = ClientVersionType.DirectBank;
		try {
			Phone phone = AppRun.toMain();
			assertMainScreen(phone, "init_directbank.json");
			assertEquals("直销银行", text(phone, "main_title"));
		} finally {
			Constants.clientVersionType = flavour;
		}
	}

	@Test
	public void testServerTypedByHand() throws Exception {
		// No AppRun helper is used here, so the servers are started directly and the manual entry
		// item 0 is chosen.
		Phone.startServers();
		Phone phone = new Phone();
		phone.start();
		phone.item("select_dialog_listview", 0);
		phone.click("确定");
		phone.type("edittext1", "http://localhost:18080");
		phone.type("edittext2", "http://localhost:18080");
		phone.type("edittext3", "http://localhost:18080");
		phone.click("确定");
		toMain(phone);
		// The main URL is the first typed base plus "/ICBCWAPBank", and the three typed values are
		// stored joined with "|" under TestServerIP.
		assertEquals("http://localhost:18080/ICBCWAPBank", AppConfig.getInstance().getMainUrl());
		assertTrue(DeviceInfo.getValue("TestServerIP").contains("http://localhost:18080|http://localhost:18080|http://localhost:18080"));
		assertTrue(phone.top() instanceof MainActivity);
	}

	@Test
	public void deepLinksDispatchByStartType() throws Exception {
		Phone.startServers();
		Phone phone = new Phone();
		link(phone, "startType=MICROMESSAGE");
		toMain(phone);
		assertEquals(StartInjectType.MICROMESSAGE, AppConfig.getInstance().getStartInjectType());

		// An unknown start type shows the "version does not support this feature" message. After
		// confirming and going back, a link with no startType at all lands on the main screen.
		link(phone, "startType=NOSUCH");
		assertNotNull(phone.need("您的客户端版本暂不支持此功能。"));
		phone.click("确定");
		phone.back();
		link(phone, "from=elsewhere");
		waitUntil(phone, () -> phone.top() instanceof MainActivity);
		assertTrue(phone.top() instanceof MainActivity);

		// PORTALINJECT opens the screen of the given menuId; for branchsearch that is the map
		// activity.
		link(phone, "startType=PORTALINJECT&menuId=branchsearch");
		waitUntil(phone, () -> phone.top() instanceof com.icbc.activity.map.ICBCMapActivity);
		assertTrue(phone.top() instanceof com.icbc.activity.map.ICBCMapActivity);
		phone.back();

		link(phone, "startType=B2C&interfaceName=ICBC_WAPB_B2C&interfaceVersion=1.0.0.6&netType=15&token=NewB2C&orderid=B2C0009");
		// B2C link parameters reach the next screen as a serializable map under "startB2CParams".
		assertEquals("B2C0009", ((java.util.Map<?, ?>) phone.top().getIntent().getSerializableExtra("startB2CParams")).get("orderid"));
		phone.back();
		phone.back();

		// data another bank app got signed for user 13800000001
		String data = java.util.Base64.getEncoder().encodeToString("user=13800000001&appType=F-EBANKPTT".getBytes("UTF-8"));
		StringBuilder sign = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(data.getBytes("UTF-8")))
			sign.append(String.format("%02x", b));
		link(phone, "startType=APPINJECT&ENCTRANDATA=" + data + "&MERSIGNMSG=" + sign + "&menuId=fund");
		waitUntil(phone, () -> phone.top() instanceof com.icbc.activity.web.ICBCWebView);
		assertTrue(SessionInfo.getInstance().isSessionFlagOn());
		assertEquals(menu("fund").getString("param"), phone.top().getIntent().getStringExtra("param"));
		phone.back();

		// The credit card link should open the applycredit_1 menu with "&zr_sms=1" added to its
		// param.
		String credit = menu("applycredit_1").getString("param") + "&zr_sms=1";
		link(phone, "startType=CREDITCARDAPPLY");
		waitUntil(phone, () -> credit.equals(phone.top().getIntent().getStringExtra("param")));
		assertEquals(credit, phone.top().getIntent().getStringExtra("param"));
	}

	/** A push-receive link that carries no extras, with IM on: the start goes on without a crash. */
	@Test
	public void pushReceiveLinkWithoutExtras() throws Exception {
		Phone phone = AppRun.toMain();
		link(phone, "startType=PUSHNOTIFICATIONRECEIVE");
		assertFalse(phone.top().isFinishing());
	}

	@Test
	public void splashAdvertOnTheNextStart() throws Exception {
		Phone phone = AppRun.toMain();
		JSONObject loading = adverts().getJSONObject("loading");
		// The first start fetches the adverts. The test waits until a splash advert can be shown,
		// and the toast shows the loading advert's gift tip.
		waitUntil(phone, () -> new AdvManager().hasDisplayableAdv());
		assertEquals(loading.getString("GIFTBAG_TIPS"), ShadowToast.getTextOfLatestToast());
		phone.back();
		// Going back from the main screen leaves no activity, so start() below is a cold start and
		// the server picker shows again.
		assertNull(phone.top());
		phone.start();
		phone.item("select_dialog_listview", 1);
		phone.click("确定");
		waitUntil(phone, () -> phone.top() instanceof LoadingAdvActivity);
		// Tapping the splash image opens the advert's ADV_URL.
		phone.click("loading_adv_img");
		assertEquals(loading.getString("ADV_URL"), phone.top().getIntent().getStringExtra("url"));
	}

	@Test
	public void mainMenuDragAndAdvertCarousel() throws Exception {
		Phone phone = AppRun.toMain();
		// The login fills the common page, so "welcome" is expected among its menus.
		AppRun.login(phone, "13800000001", "abc123");
		phone.back();
		ArrayList<String> order = page(phone, "account");
		assertTrue(order.contains("welcome"));
		// A long press on the account menu starts a drag, and the click on the branch menu drops
		// it there.
		phone.longClick("我的账户");
		phone.click("网点查询");
		// Java evaluates arguments left to right, so the index of branchsearch is taken before
		// account is removed. For [welcome, account, x, branchsearch], the index is 3; after
		// removal the list is [welcome, x, branchsearch], and account goes back at 3, giving
		// [welcome, x, branchsearch, account].
		order.add(order.indexOf("branchsearch"), order.remove(order.indexOf("account")));
		// Element 1 of the stored menu for the current customer is the JSON whose "common" array
		// must hold the new order.
		JSONArray saved = JSON.parseObject(new MenuDao().getMenu(SessionInfo.getInstance().getCurrentCisNum())[1]).getJSONArray("common");
		for (int i = 0; i < order.size(); i++)
			assertEquals(order.get(i), saved.getJSONObject(i).getString("id"));

		// the menu adverts of the user's area (synced at login) show on the logged-out common page
		String area = JSON.parseObject(BankServer.readData("users.json")).getJSONArray("users").getJSONObject(0).getString("currentAreaCode");
		int shown = 0;
		for (Object a : adverts().getJSONArray("menu"))
			if ("1".equals(((JSONObject) a).getString("ADV_KIND")) && ("0000".equals(((JSONObject) a).getString("ADV_AREACODE")) || area.equals(((JSONObject) a).getString("ADV_AREACODE"))))
				shown++;
		final int expected = shown;
		// Waiting for the stored count to match makes sure the login sync has finished before
		// logging out.
		waitUntil(phone, () -> new AdvManager().getAvailableAdvs("1").size() == expected);
		phone.click("tabbar_toggle");
		phone.click("tab_more");
		phone.click("安全退出");
		waitUntil(phone, () -> !SessionInfo.getInstance().isSessionFlagOn());
		// After sign off, back is pressed at most five times to return to the main screen.
		for (int i = 0; i < 5 && !(phone.top() instanceof MainActivity); i++)
			phone.back();
		ViewPager carousel = (ViewPager) phone.need("main_common_adv_viewpager");
		// The screen dump is the failure message.
		assertNotNull(phone.screen(), carousel);
		assertEquals(shown, carousel.getAdapter().getCount());
	}

	@Test
	public void subMenusAndTips() throws Exception {
		Phone phone = AppRun.toMain();
		scrollTo(phone, "setting");
		phone.click("安全中心");
		assertEquals("安全中心", text(phone, "menu_title"));
		// The sub-menu lists its entries by their server names, here setting_42.
		assertNotNull(phone.need(menu("setting_42").getString("name")));
		phone.click("更多设置");
		assertEquals("更多设置", text(phone, "menu_title"));
		phone.click("return_btn");
		assertEquals("安全中心", text(phone, "menu_title"));
		phone.click("return_btn");
		assertTrue(phone.top() instanceof MainActivity);

		scrollTo(phone, "account");
		phone.click("我的账户");
		// The "?" opens the tips of account_6. The tip HTML goes into the WebView through
		// loadDataWithBaseURL, which the shadow records.
		phone.click("?");
		assertEquals(menu("account_6").getString("name"), text(phone, "MenuTipsTitle"));
		assertEquals(menu("account_6").getString("tips"), shadowOf((WebView) phone.need("MenuTipsWebView")).getLastLoadDataWithBaseURL().data);
		phone.click("returnButton");
		assertTrue(phone.top() instanceof SubMenuActivity);
	}

	/** The feature guide of a first start pages on with swipes; a fling on its last page closes it for good. */
	@Test
	public void guideClosesOnFlingOfItsLastPage() throws Exception {
		// a new install: the guide not shown yet
		AppConfig.getInstance().setFirstLaunch(false);
		Phone phone = AppRun.start();
		phone.need("GuideViewPager");
		phone.run("swipe GuideViewPager left");
		phone.run("swipe GuideViewPager left");
		assertEquals(2, ((ViewPager) phone.need("GuideViewPager")).getCurrentItem());
		assertFalse(AppConfig.getInstance().isFirstLaunch());
		phone.run("swipe GuideViewPager left");
		assertTrue(phone.top() instanceof MainActivity);
		assertTrue(AppConfig.getInstance().isFirstLaunch());
	}

	@Test
	public void moreScreen() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("tabbar_toggle");
		phone.click("tab_more");
		phone.click("检测新版本");
		// The stub server offers no newer version, so the check reports that this is the latest.
		assertNotNull(phone.need("目前已是最新版本。"));
		phone.click("确定");
		phone.click("功能简介");
		// The guide has one page per file in the assets folder images/guide.
		assertEquals(phone.app.getAssets().list("images/guide").length, ((ViewPager) phone.need("GuideViewPager")).getAdapter().getCount());
		phone.back();
		assertTrue(phone.top() instanceof MoreActivity);
		// Opening the guide from More again must not clear the flag set by the first start.
		assertTrue(AppConfig.getInstance().isFirstLaunch());
		phone.click("更多应用");
		assertEquals(AppConfig.getInstance().getMoreAppUrl(), phone.top().getIntent().getBundleExtra("bundle").getString("actionUrl"));
		// The JavaScript bridge call leaves the web page and goes back to More.
		phone.js("Native.returnBack");
		phone.click("联系我们");
		assertTrue(phone.top() instanceof com.icbc.activity.contact.ContactActivity);
		phone.back();
		phone.click("登录");
		assertNotNull(phone.need("login_id"));
	}

	@Test
	public void bankRequestErrorRouting() throws Exception {
		Phone phone = AppRun.toMain();
		BaseActivity main = (BaseActivity) phone.top();
		HashMap<String, String> badSign = new HashMap<String, String>();
		badSign.put("token", "f-imjump");
		badSign.put("encTranData", "dXNlcj0x");
		badSign.put("encSignMsg", "00");
		HttpReqEntity session = new HttpReqEntity();
		session.setReqParams(badSign);
		session.setTransactionType(TransactionType.EstablishSessionWithOutUpdate);
		// Session setup with a bad signature must open the error screen with code 3030. Returning
		// from it comes back to the same activity instance.
		main.doAsync(session, null);
		waitUntil(phone, () -> phone.top() instanceof ErrorActivity);
		assertEquals("3030", text(phone, "error_code"));
		assertEquals("应用跳转数据校验失败。", text(phone, "error_msg"));
		phone.click("returnButton");
		assertSame(main, phone.top());

		// One-element arrays let the lambdas store the response. With CustomOpNameWithOutError,
		// the error goes to the callback and no error screen opens.
		final HttpRespEntity[] quiet = new HttpRespEntity[1];
		HttpReqEntity signOff = new HttpReqEntity("SignOffOp", new HashMap<String, String>());
		signOff.setTransactionType(TransactionType.CustomOpNameWithOutError);
		main.doAsync(signOff, resp -> quiet[0] = resp);
		waitUntil(phone, () -> quiet[0] != null);
		assertEquals("999999", quiet[0].getErrorCode());
		assertSame(main, phone.top());

		// The same operation with the default type opens the session-failed error screen.
		// Returning from it goes to the main screen with the session flag off.
		main.doAsync(new HttpReqEntity("SignOffOp", new HashMap<String, String>()), null);
		waitUntil(phone, () -> phone.top() instanceof ErrorActivity);
		assertEquals(main.getString(R.string.session_failed), text(phone, "error_code"));
		phone.click("returnButton");
		assertTrue(phone.top() instanceof MainActivity);
		assertFalse(SessionInfo.getInstance().isSessionFlagOn());

		final HttpRespEntity[] failed = new HttpRespEntity[1];
		((BaseActivity) phone.top()).doAsync(new HttpReqEntity("NoSuchOp", new HashMap<String, String>()), null, null, resp -> failed[0] = resp);
		waitUntil(phone, () -> phone.find("网络连接失败，请稍后再试。") != null);
		assertNull(failed[0]);
		phone.click("确定");
		assertNotNull(failed[0]);
	}

	/** The TSM app's callback restarts the client on the SD-card bank; a card not yet activated there is offered activation. */
	@Test
	public void tsmCallbackLeadsToSdCardActivation() throws Exception {
		// The new card's app list has PBOC removed before the app starts.
		stub.card.SimCard.insertNew().apps.remove(stub.card.SimCard.PBOC);
		Phone phone = AppRun.toMain();
		phone.run("sdcard in");
		phone.run("install " + Phone.TSM);
		String tsm = "start cn.gov.gallador.apptsm.client.mobile.andorid.extbiz.bank.Activity001 ";
		// mediumType 09 is rejected with a toast, while 01 with the other AID goes on to the login
		// screen.
		phone.run(tsm + "AID=A000000333010101 mediumType=09");
		assertEquals("介质类型异常！", ShadowToast.getTextOfLatestToast());
		phone.run(tsm + "AID=A0000003330101020304 mediumType=01");
		waitUntil(phone, () -> phone.find("login_tips") != null);
		phone.type("login_id", "13800000001");
		phone.type("login_password", "abc123");
		phone.click("login_btn");
		waitUntil(phone, () -> phone.find("您SD卡内的银行卡需激活后才能使用，是否现在激活？") != null);
		phone.click("确定");
		// split takes the second "|" field of loginParam (for "a|b|c" it is "b"), and "&PcbCard=0"
		// is expected after it.
		assertEquals(menu("ewallet_1").getString("loginParam").split("\\|")[1] + "&PcbCard=0",
				phone.top().getIntent().getBundleExtra("bundle").getString("request"));
	}

	@Test
	public void loggedInNoticeOpensNothing() throws Exception {
		Phone phone = AppRun.toMain();
		AppRun.login(phone, "13800000001", "abc123");
		phone.back();
		// Once the app is sent to the background while logged in, a notice is posted. Its intent
		// targets NullActivity, so tapping it just brings back the main screen.
		phone.home();
		waitUntil(phone, () -> !phone.notifications().isEmpty());
		assertEquals(NullActivity.class.getName(), shadowOf(phone.notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		phone.tap(0);
		assertTrue(phone.top() instanceof MainActivity);
	}

	@Test
	public void testScreenCameraAndShare() throws Exception {
		Phone phone = new Phone();
		// An 8×8 PNG is written into phone.picture before the test screen asks for a photo.
		phone.picture = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(phone.picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		phone.open(new Intent().setClassName(phone.app, TestActivity.class.getName()));
		phone.click("test");
		File[] photos = new File(Environment.getExternalStorageDirectory(), "meitian_photos").listFiles();
		assertEquals(1, photos.length);
		// Exactly one photo is saved, named MT, then 17 digits, then .jpg.
		assertTrue(photos[0].getName().matches("MT\\d{17}\\.jpg"));
		assertNotNull(((ImageView) phone.need("showPhoto")).getDrawable());
		phone.click("show");
		assertNotNull(phone.need("分享到"));
	}

	@Test
	public void crashEndsTheApp() throws Exception {
		Phone phone = AppRun.toMain();
		final int[] exit = { -1 };
		// checkPermission allows everything else. checkExit records the status and throws, so
		// System.exit does not end the test JVM.
		SecurityManager none = new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(none);
		try {
			// The exception is uncaught on a new thread. The app's handler is expected to close
			// every activity, show the crash toast, exit with 1 and kill the process.
			new Thread(() -> {
				throw new IllegalStateException("crash");
			}).start();
			waitUntil(phone, () -> phone.top() == null);
			assertEquals("很抱歉，程序出现异常，即将退出。", ShadowToast.getTextOfLatestToast());
			for (int i = 0; i < 50 && exit[0] < 0; i++)
				Thread.sleep(100);
			assertEquals(1, exit[0]);
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		} finally {
			// The manager is removed even if an assertion fails. The looper of the crash notice
			// thread is quit too, because the killed process's threads would end with it.
			System.setSecurityManager(null);
			// the killed process's threads end with it: the crash notice's looper
			for (android.os.Looper looper : ShadowLooper.getAllLoopers())
				if (looper.getThread().getClass().getName().endsWith("CrashExitThread"))
					looper.quit();
		}
	}

	@Test
	public void encryptedDataForAnotherAppAndAMerchant() throws Exception {
		Phone phone = AppRun.toMain();
		AppRun.login(phone, "13800000001", "abc123");
		phone.back();
		phone.run("install com.example.einvest");
		phone.click("投资理财");
		phone.click("投资助手");
		waitUntil(phone, () -> phone.outside.size() > 0);
		// The last intent sent outside the app carries the jump link, and its ENCTRANDATA decodes
		// to text beginning with the logged-in user.
		String jump = phone.outside.get(phone.outside.size() - 1).getDataString();
		assertTrue(jump, jump.startsWith("com.example.einvest://startType=EBANKAPPINJECT&ENCTRANDATA="));
		String data = jump.replaceAll(".*ENCTRANDATA=([^&]*).*", "$1");
		assertTrue(new String(java.util.Base64.getDecoder().decode(data), "UTF-8").startsWith("user=13800000001&"));

		phone.click("生活服务");
		phone.click("生活缴费");
		phone.click("电费");
		waitUntil(phone, () -> phone.find("agreeButton") != null);
		assertNotNull(phone.need("13800000001"));
		phone.click("agreeButton");
		android.os.Bundle page = phone.top().getIntent().getBundleExtra("bundle");
		assertEquals(menu("life_power").getString("merURL"), page.getString("actionUrl"));
		String xml = ((java.util.Map<?, ?>) page.getSerializable("postData")).get("xml").toString();
		// The post data's xml field is Base64 of the customer info XML, checked after decoding.
		assertEquals("<custInfo><name>张三</name><mobile>13800000001</mobile></custInfo>", new String(java.util.Base64.getDecoder().decode(xml), "UTF-8"));
	}

	@Test
	public void advertsSelectedByKindAreaAndDate() {
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
		long now = System.currentTimeMillis(), d = 86400000L;
		// The dates are relative to the current day, so the outcome does not depend on when the
		// test runs.
		String past = day.format(now - 9 * d), yesterday = day.format(now - d), tomorrow = day.format(now + d), later = day.format(now + 9 * d);
		AdvDb db = new AdvDb();
		// Columns: id, kind, flag, area, start, end, image. Only R1 should pass. R2 has kind 3, R3
		// starts tomorrow, R4 ended yesterday, R5 has flag "0", R6 has no image, and R7's area is
		// not "0000". R8 runs today only, with dates written without dashes.
		String[][] adverts = { { "R1", "1", "1", "0000", yesterday, tomorrow, "r1.png" }, { "R2", "3", "1", "0000", yesterday, tomorrow, "r2.png" },
				{ "R3", "1", "1", "0000", tomorrow, later, "r3.png" }, { "R4", "1", "1", "0000", past, yesterday, "r4.png" },
				{ "R5", "1", "0", "0000", yesterday, tomorrow, "r5.png" }, { "R6", "1", "1", "0000", yesterday, tomorrow, "" },
				{ "R7", "1", "1", "9999", yesterday, tomorrow, "r7.png" }, { "R8", "1", "1", "0000", day.format(now).replace("-", ""), day.format(now).replace("-", ""), "r8.png" } };
		for (String[] a : adverts)
			db.saveMenuAdv(new AdvEntity("", a[0], a[1], "", a[2], a[0], a[6], a[3], "0", "", a[4], a[5]));
		ArrayList<String> shown = new ArrayList<String>();
		// Only ids starting with R are kept, so adverts already stored by the app do not affect
		// the list.
		for (AdvEntity a : new AdvManager().getAvailableAdvs("1"))
			if (a.getADV_ID().startsWith("R"))
				shown.add(a.getADV_ID());
		assertEquals(java.util.Arrays.asList("R1", "R8"), shown);

		// A splash advert whose dates ended yesterday cannot be shown. Saved again with dates that
		// cover today, it can.
		db.saveLoadingAdv(new AdvEntity("", "L9", "0", "", "1", "L9", "l9.png", "0000", "0", "", past, yesterday));
		assertFalse(new AdvManager().hasDisplayableAdv());
		db.saveLoadingAdv(new AdvEntity("", "L9", "0", "", "1", "L9", "l9.png", "0000", "0", "", yesterday, tomorrow));
		assertTrue(new AdvManager().hasDisplayableAdv());
		// Clears the splash advert and sets the flag of each menu advert to "1".
		db.clearLoadingAdv();
		for (String[] a : adverts)
			db.updateAdvFlag(a[0], "1");
	}

	/** A menu of the Full client's server data. */
	private static JSONObject menu(String id) throws Exception {
		String init = BankServer.readData("init_full.json");
		JSONObject menus = JSON.parseObject(init).getJSONObject("menuJSON");
		// Searches the main menus, then the sub-menus. Each value is a list of menus, the first
		// with the id is returned, and null if there is none.
		for (String part : new String[] { "mainmenu", "submenu" })
			for (Object list : menus.getJSONObject(part).values())
				for (Object m : (java.util.List<?>) list)
					if (id.equals(((JSONObject) m).getString("id")))
						return (JSONObject) m;
		return null;
	}
}
