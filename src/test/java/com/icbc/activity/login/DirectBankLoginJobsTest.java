/*
 * Drives the DirectBank flavour of the client through its login screens on Robolectric, reusing
 * the static helpers and the per-test reset from LoginJobsTest. Each test reaches the DirectBank
 * login panel from the main screen through a page's Native.returnLogin call, submits a login id
 * and password, then polls until the expected activity is on top and checks the "menu" extra it
 * was opened with. Constants.clientVersionType is static and outlives each test, so the before and
 * after methods set and restore it around every test.
 */
package com.icbc.activity.login;

import static com.icbc.activity.login.LoginJobsTest.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.icbc.activity.web.ICBCWebViewForDirectBank;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.application.SessionInfo;
import com.icbc.pojo.MenuEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.AppRun;
import phone.Phone;

/** The DirectBank client's login jobs: a bank page sends the user to log in (Native.returnLogin). */
@RunWith(RobolectricTestRunner.class)
public class DirectBankLoginJobsTest {

	@Before
	public void directBank() {
		// Reuses the Full client's reset of the session flag, the config's initialised state and
		// navigation, because those singletons survive between tests in one process.
		new LoginJobsTest().freshProcess();
		Constants.clientVersionType = ClientVersionType.DirectBank;
	}

	@After
	public void full() {
		// Puts back the flavour the build runs with. valueOf throws if the "flavour" property
		// names no ClientVersionType constant, and "Full" is used when the property is unset.
		Constants.clientVersionType = ClientVersionType.valueOf(System.getProperty("flavour", "Full"));
	}

	/** From the main screen: a page without login, whose "log in" goes home to the login panel. */
	static Phone toLogin() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("理财");
		phone.js("Native.returnLogin");
		assertTrue(phone.find("直销银行登录") != null);
		return phone;
	}

	static String menuParam(Phone phone) {
		// Throws if the top activity was not started with a "menu" extra holding a MenuEntity.
		return ((MenuEntity) phone.top().getIntent().getSerializableExtra("menu")).getParam();
	}

	@Test
	public void loginOpensPageThenAccountSetup() throws Exception {
		Phone phone = toLogin();
		submit(phone, "13800000002", "111111");
		waitTop(phone, ICBCWebViewForDirectBank.class);
		assertTrue(SessionInfo.getInstance().isSessionFlagOn());
		// The login first opens a page and account setup replaces it later, so this polls up to 20
		// × 100 ms until the param names SetAcct.
		for (int i = 0; i < 20 && !menuParam(phone).contains("SetAcct"); i++)
			phone.waitMs(100);
		assertEquals("dse_operationName=DirectBankSetAcctOp", menuParam(phone));
	}

	/** A test account (answer 99, directTestFlag "0") turns the client's test mode on and opens the page the bank names for it. */
	@Test
	public void testAccountOpensItsPage() throws Exception {
		Phone phone = toLogin();
		submit(phone, "13800000007", "abc123");
		waitTop(phone, ICBCWebViewForDirectBank.class);
		assertEquals("dse_operationName=per_ContractSignOp", menuParam(phone));
		assertTrue(com.icbc.activity.main.menu.MainMenuConfig.directTestMode);
	}

	@Test
	public void wrongPasswordOffersPasswordReset() throws Exception {
		Phone phone = toLogin();
		submit(phone, "13800000001", "abc124");
		waitTop(phone, DirectBankLoginErrorActivity.class);
		phone.need("ErrorText");
		phone.run("link 重置密码");
		waitTop(phone, ICBCWebViewForDirectBank.class);
		assertEquals("netType=66&token=resetpwd", menuParam(phone));
	}

	@Test
	public void logoutFarewellShowsLoginTime() throws Exception {
		Phone phone = toLogin();
		submit(phone, "13800000001", "abc123");
		waitLoggedIn(phone);
		// While logged in, the More screen's login button logs out, which leads to the farewell
		// screen.
		openLogin(phone);
		waitTop(phone, DirectBankFarewellActivity.class);
		assertEquals("您已安全退出。", text(phone, "tip_text"));
		assertTrue(text(phone, "logintime_text").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Both times use a fixed, zero-padded format, so string order matches time order and equal
		// times pass.
		assertTrue(text(phone, "logintime_text").compareTo(text(phone, "logouttime_text")) <= 0);
		phone.click("relogin_btn");
		assertNotNull(phone.need("直销银行登录"));
	}
}
