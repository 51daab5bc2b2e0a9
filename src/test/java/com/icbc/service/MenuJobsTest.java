package com.icbc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInstaller;
import android.support.v4.view.ViewPager;

import com.icbc.activity.map.ICBCMapActivity;
import com.icbc.activity.login.DirectBankFarewellActivity;
import com.icbc.activity.qrcode.QRCodeScanActivity;
import com.icbc.activity.web.ICBCWebViewForConformity;
import com.icbc.activity.web.ICBCWebViewForDirectBank;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.application.SessionInfo;
import com.icbc.database.MenuDao;
import com.icbc.activity.main.SubMenuActivity;
import com.icbc.activity.web.ICBCWebViewForB2C;
import com.icbc.activity.web.ICBCWebViewForPortal;
import com.icbc.activity.web.ICBCWebViewForPortalTrade;
import com.icbc.activity.web.ICBCWebViewToExternal;
import com.icbc.activity.web.PageShadow;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import phone.AppRun;
import phone.Phone;

/** The menu jobs from the program's start: a tap on the main grid or a sub-menu opens the menu by its type. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class MenuJobsTest {

	private static Phone tap(Phone phone, String menu) {
		assertNotNull(phone.screen(), phone.need(menu));
		phone.click(menu);
		return phone;
	}

	private static PageShadow page(Phone phone, Class<?> screen) {
		assertEquals(screen, phone.top().getClass());
		return PageShadow.on(phone.top());
	}

	/** Jobs 1, 4, 5, 10, 11, 13, 15: each type opens its screen with the request its param gives; special menus check the phone first. */
	@Test
	public void menuTypesOpenTheirScreens() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("我的账户");
		assertEquals(SubMenuActivity.class, phone.top().getClass());
		assertNotNull(phone.need("账户管理"));
		phone.back();
		tap(phone, "网点查询");
		assertEquals(ICBCMapActivity.class, phone.top().getClass());
		phone.back();
		assertEquals("http://127.0.0.1:18080/portal/index?page=life", page(tap(phone, "生活频道"), ICBCWebViewForPortal.class).last("http"));
		phone.js("Native.returnBack");
		assertEquals("http://127.0.0.1:18080/portal/index?page=news", page(tap(phone, "金融资讯"), ICBCWebViewToExternal.class).last("http"));
		phone.back();
		PageShadow b2c = page(tap(phone, "网上商城"), ICBCWebViewForB2C.class);
		assertTrue(b2c.loads + " " + b2c.postBody, b2c.page().contains("<li>orderid=B2C0001</li>") && b2c.page().contains("请登录后支付"));
		phone.js("Native.returnBack");
		phone.click("打车");
		assertNotNull(phone.need("暂未开通，敬请期待。"));
		phone.back();
		phone.click("云支付");
		assertNotNull(phone.need("非常抱歉！云支付需在安卓操作系统4.4.2版本以上的NFC手机上使用，您的手机暂不支持。"));
		phone.back();
		phone.click("投资理财");
		PageShadow trade = page(tap(phone, "贵金属"), ICBCWebViewForPortalTrade.class);
		assertEquals("netType=66&token=gold", trade.postBody);
		assertTrue(trade.page().contains("<li>token=gold</li>"));
	}

	private static void waitTop(Phone phone, Class<?> screen) {
		for (int i = 0; i < 50 && !screen.isInstance(phone.top()); i++)
			phone.waitMs(100);
		assertEquals(screen, phone.top().getClass());
	}

	/** Job 6: an app menu whose app is not installed downloads the APK and hands it to the system installer. */
	@Test
	public void thirdAppDownloadedAndInstalled() throws Exception {
		Phone phone = AppRun.toMain();
		final int[] sessions = new int[1];
		phone.app.getPackageManager().getPackageInstaller().registerSessionCallback(new PackageInstaller.SessionCallback() {
			public void onCreated(int id) {
				sessions[0]++;
			}
			public void onBadgingChanged(int id) {
			}
			public void onActiveChanged(int id, boolean active) {
			}
			public void onProgressChanged(int id, float progress) {
			}
			public void onFinished(int id, boolean success) {
			}
		});
		phone.click("投资理财");
		phone.click("证券行情");
		for (int i = 0; i < 50 && sessions[0] == 0; i++)
			phone.waitMs(100);
		assertEquals(1, sessions[0]);
		assertEquals("PK stand-in package", new String(Files.readAllBytes(new File(phone.app.getCacheDir(), "temp.apk").toPath()), "UTF-8"));
	}

	/** Jobs 2, 12: the conformity page asks for login, then posts the session with the menu's param; the page asks for the reader. */
	@Test
	public void conformityPageAfterLogin() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("投资理财");
		phone.click("理财产品");
		phone.type("login_id", "13800000001");
		phone.type("login_password", "abc123");
		phone.click("login_btn");
		waitTop(phone, ICBCWebViewForConformity.class);
		PageShadow page = PageShadow.on(phone.top());
		assertTrue(page.postBody, page.postBody.endsWith("&dse_operationName=per_FinanceOp"));
		assertTrue(page.page().contains("客户：13800000001"));
		assertEquals("{\"InstallDovilaFlag\":\"false\",\"InstallSDFlag\":\"false\"}", phone.js("Native.checkInstallForConformity"));
		// the U-key signs; a quote in the form's name stays inside the page's string
		phone.js("Native.ukeyVerifyConfirm", "{\"factoryId\":\"4\",\"UKeyGenerateInfo\":\"pay%20100\",\"formName\":\"f'1\",\"submitParam\":\"a=1\"}");
		phone.click("下载");
		for (int i = 0; i < 50 && page.last("javascript:UKeyConfirmFormSubmit") == null; i++)
			phone.waitMs(100);
		String js = page.last("javascript:UKeyConfirmFormSubmit");
		assertTrue(js, js.startsWith("javascript:UKeyConfirmFormSubmit({'attachData':['f\\'1','a=1','"));
	}

	/** Job 33: the customer adds a sub-menu to the main grid under its custom name; the grid is stored for the customer. */
	@Test
	public void customiseMainMenu() throws Exception {
		Phone phone = AppRun.toMain();
		AppRun.login(phone, "13800000001", "abc123");
		phone.back();
		phone.click("更多功能");
		phone.click("　　信用卡申请");
		phone.click("确定");
		assertNotNull(phone.need("办信用卡"));
		String saved = new MenuDao().getMenu(SessionInfo.getInstance().getCurrentCisNum())[1];
		assertTrue(saved, saved.contains("\"applycredit_1\""));
	}

	/** Job 34: the tab bar jumps to a main page or the scanner; a page's returnToTarget("qrcode") too. */
	@Test
	public void tabBarJumps() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("tabbar_toggle");
		phone.click("tab_investment");
		assertEquals(2, ((ViewPager) phone.need("main_viewpager")).getCurrentItem());
		phone.click("生活频道");
		phone.js("Native.returnToTarget", "qrcode");
		assertEquals(QRCodeScanActivity.class, phone.top().getClass());
	}

	/** Jobs 8, 24: direct-bank pages post by netType, or with the session; safe exit signs off and says farewell. */
	@Test
	public void directBankPagesAndSafeExit() throws Exception {
		ClientVersionType flavour = Constants.clientVersionType;
		Constants.clientVersionType = ClientVersionType.DirectBank;
		// the direct-bank client is an install of its own: its own database, not the one earlier tests filled
		java.lang.reflect.Field db = com.icbc.database.DatabaseHelper.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
		try {
			Phone phone = AppRun.toMain();
			phone.click("理财");
			assertEquals("netType=66&token=dbfinance&NativeFlag=1", page(phone, ICBCWebViewForDirectBank.class).postBody);
			phone.js("Native.returnBack");
			AppRun.login(phone, "13800000001", "abc123");
			phone.back();
			tap(phone, "我的账户");
			assertTrue(page(phone, ICBCWebViewForDirectBank.class).page().contains("客户：13800000001"));
			phone.js("Native.safeExit");
			phone.click("确定");
			waitTop(phone, DirectBankFarewellActivity.class);
			assertFalse(SessionInfo.getInstance().isSessionFlagOn());
		} finally {
			Constants.clientVersionType = flavour;
		}
	}
}
