/*
 * Runs the menu rules against menus parsed from init_full.json, which the @Before method reloads
 * for every test. One mobile-life entry's busiScope is first set to 3602, so the area check has an
 * entry that depends on the area code. open(id) taps a menu through the host activity's navigation
 * service and drains the main looper. It then reduces the started intent to a short "screen extra"
 * string, which the tests compare with tables of menu id and expected result. Login state, the
 * current customer number and the area code are shared statics set through SessionInfo and
 * ConfigDao. Each test sets them before it reads menus, and the order of those calls matters.
 */
package com.icbc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.icbc.activity.base.BaseActivity;
import com.icbc.application.AppConfig;
import com.icbc.application.SessionInfo;
import com.icbc.database.ConfigDao;
import com.icbc.pojo.MenuEntity;
import com.icbc.pojo.TreeCustomMenuEntity;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.bank.BankServer;

/** The rules under the menu jobs, on the stand-in server's menus: dispatch by type, login gating, params, the menu tree. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {
	/**
	 * Activity taken through its full lifecycle; its navigationService makes the taps, and its
	 * shadow records what they start.
	 */
	private BaseActivity host;

	/**
	 * Reloads the menus and clears the session before every test, so login state never carries
	 * over from one test to the next.
	 */
	@Before
	public void menusAndScreen() throws Exception {
		JSONObject init = JSON.parseObject(BankServer.readData("init_full.json"));
		// Edits the JSON before it is parsed, so the change reaches both loaders; the area-scope
		// check at the end of menuTreeCustomisationAndScope depends on this 3602 scope.
		init.getJSONObject("menuJSON").getJSONObject("mainmenu").getJSONArray("mobilelife").getJSONObject(2).put("busiScope", "3602");
		// The same raw map feeds loadRawMenus and loadMenus; loadMenus also takes configJSON as a
		// second map.
		HashMap menus = JSON.parseObject(init.getString("menuJSON"), HashMap.class);
		ICBCAllMenuService.loadRawMenus(menus);
		ICBCAllMenuService.loadMenus(menus, JSON.parseObject(init.getString("configJSON"), HashMap.class));
		// Every test starts logged out; later getInstance() calls still return a session the tests
		// can set flags on.
		SessionInfo.setInstance(null);
		// setup() runs create, start and resume, so the activity can start other screens and show
		// popups.
		host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		host.setContentView(new FrameLayout(host));
	}

	/**
	 * Looks the id up among sub-menus first, then main menus; an id in neither map gives null.
	 */
	private static MenuEntity menu(String id) {
		MenuEntity m = ICBCAllMenuService.getSubMenuById().get(id);
		return m != null ? m : ICBCAllMenuService.getMainMenuById().get(id);
	}

	/** The screen and its main extra that a tap on the menu starts; null when nothing starts. */
	private String open(String id) {
		host.navigationService.navigate(menu(id));
		// Navigation may post its work to the main thread; idling the looper runs it before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the intent it returns, so each open sees only what its
		// own tap started; null means the tap started no screen, as for fund while logged out.
		Intent i = shadowOf(host).getNextStartedActivity();
		if (i == null)
			return null;
		// Keeps only the simple class name: for com.x.SubMenuActivity the regex removes everything
		// up to the last dot.
		String screen = i.getComponent().getShortClassName().replaceAll(".*\\.", "");
		// Takes the first extra present, in this order: bundle (actionUrl and request), submenuId,
		// url, the orderid of startB2CParams, then param with RequestType; with none the extra is
		// empty. For gold the bundle gives the session URL, then netType=66&token=gold.
		Object extra = i.hasExtra("bundle") ? i.getBundleExtra("bundle").getString("actionUrl") + " " + i.getBundleExtra("bundle").getString("request")
				: i.hasExtra("submenuId") ? i.getStringExtra("submenuId") : i.hasExtra("url") ? i.getStringExtra("url")
						: i.hasExtra("startB2CParams") ? ((HashMap<?, ?>) i.getSerializableExtra("startB2CParams")).get("orderid")
								: i.hasExtra("param") ? i.getStringExtra("param") + " " + i.getSerializableExtra("RequestType") : "";
		// trim drops the trailing space when the extra is empty, so a row reads just
		// ContactActivity.
		return (screen + " " + extra).trim();
	}

	/**
	 * Each row's first column doubles as the assertion message, so a failure names the menu.
	 */
	@Test
	public void typeDispatchAndLoginGating() {
		// The expected gold URL is read from AppConfig, so the table follows whatever session URL
		// the config holds.
		String session = AppConfig.getInstance().getEstablishSessionUrl();
		String[][] loggedOut = { { "account", "SubMenuActivity account" }, { "transfer", "SubMenuActivity transfer|dse_operationName=per_TransferOp" },
				{ "life_pay", "SubMenuActivity life_pay" }, { "gold", "ICBCWebViewForPortalTrade " + session + " netType=66&token=gold" },
				{ "life_portal", "ICBCWebViewForPortal http://127.0.0.1:18080/portal/index?page=life null" },
				{ "life_news", "ICBCWebViewToExternal http://127.0.0.1:18080/portal/index?page=news" }, { "life_b2c", "ICBCWebViewForB2C B2C0001" },
				{ "contact", "ContactActivity" }, { "fund", null }, { "finance", null }, { "welcome", null } };
		for (String[] row : loggedOut)
			assertEquals(row[0], row[1], open(row[0]));
		// The logged-out rows that start nothing leave the application's latest popup window
		// showing.
		assertTrue(shadowOf(host.getApplication()).getLatestPopupWindow().isShowing());

		// Flag "1" turns the session on; fund and finance, which started nothing before, now open
		// web screens.
		SessionInfo.getInstance().setSessionFlag("1");
		// For these rows open() reports param and RequestType: Normal for fund, Inject for
		// fundinject, null for finance.
		String[][] loggedIn = { { "fund", "ICBCWebView dse_operationName=per_FundOp Normal" },
				{ "fundinject", "ICBCWebView dse_operationName=per_FundInjectOp&NativeFlag=0 Inject" },
				{ "finance", "ICBCWebViewForConformity dse_operationName=per_FinanceOp null" } };
		for (String[] row : loggedIn)
			assertEquals(row[0], row[1], open(row[0]));
	}

	/** An error-type menu takes its logout or login type and param from the session; merged params override the menu's. */
	@Test
	public void errorTypeAndParamMerging() throws Exception {
		MenuEntity messenger = menu("messenger");
		// While logged out, resolveMenuType gives nativeobject for messenger.
		assertEquals(ICBCAllMenuService.MenuType.nativeobject, ICBCNavigationService.resolveMenuType(messenger));
		assertEquals(messenger.getLogoutParam(), ICBCNavigationService.getResolvedParam(messenger));
		// Turning the session on switches the resolved param of the same menu object to its login
		// param.
		SessionInfo.getInstance().setSessionFlag("1");
		assertEquals(messenger.getLoginParam(), ICBCNavigationService.getResolvedParam(messenger));

		// applyParams and applyLoginParams take the extra params Base64-encoded.
		String given = Base64.getEncoder().encodeToString("type=2&zr=1".getBytes("UTF-8"));
		MenuEntity merged = ICBCAllMenuService.applyParams(menu("AppletQuery_2"), given);
		// Compared as maps so key order does not matter: the menu's type=2 and the given type=2
		// become one key, and zr=1 is added.
		assertEquals(ParamsOf("dse_operationName=per_AppletQueryOp&type=2&zr=1"), ParamsOf(merged.getParam()));
		// The cached menu keeps its own param after the merge.
		assertEquals("dse_operationName=per_AppletQueryOp&type=2", menu("AppletQuery_2").getParam());
		MenuEntity login = ICBCAllMenuService.applyLoginParams(messenger, given);
		assertEquals(ParamsOf(messenger.getLoginParam() + "&type=2&zr=1"), ParamsOf(login.getLoginParam()));
		// applyLoginParams merges only into the login param; the logout param comes through
		// unchanged.
		assertEquals(messenger.getLogoutParam(), login.getLogoutParam());
	}

	/**
	 * A plain HashMap makes equality ignore the key order that ParamMap keeps.
	 */
	private static HashMap<String, String> ParamsOf(String query) {
		return new HashMap<String, String>(com.icbc.util.ParamUtils.parseParams(query));
	}

	/** The customisation tree offers the custom-flagged menus, locks the undeletable; the choice is kept per customer; area scope filters mobile life. */
	@Test
	public void menuTreeCustomisationAndScope() {
		SessionInfo.getInstance().setCurrentCisNum("CIS-A");
		SessionInfo.getInstance().setSessionFlag("1");
		// Set the customer number and login first: initUserMenus loads that customer's saved
		// choice.
		ICBCAllMenuService.initUserMenus();
		// Each row lists level, id, + when custom or - when not, and ! for a row that cannot be
		// customised; parents come before their children.
		ArrayList<TreeCustomMenuEntity> tree = ICBCAllMenuService.buildMenuTree("common");
		StringBuilder rows = new StringBuilder();
		for (TreeCustomMenuEntity t : tree)
			rows.append(t.getLevel()).append(t.getMenuEntity().getId()).append(t.isCustom() ? "+" : "-").append(t.isCanCustom() ? " " : "! ");
		// startsWith leaves later rows free; account and messenger are custom and locked, while
		// applycredit_1 under creditcard is offered but off.
		assertTrue(rows.toString(), rows.toString().startsWith("1account+! 2account_1+ 1transfer+ 1creditcard+ 2applycredit_1- 1ewallet+ 1messenger+! "));
		// Index 4 is applycredit_1 in the expected prefix: 0 account, 1 account_1, 2 transfer, 3
		// creditcard.
		tree.get(4).setCustom(true);
		ICBCAllMenuService.saveCustomMenus("common", tree);
		ArrayList<MenuEntity> grid = ICBCAllMenuService.getUserMenus("common");
		assertEquals("办信用卡", grid.get(ids(grid).indexOf("applycredit_1")).getName());
		// moremenu stays the last entry of the grid after the save.
		assertEquals("moremenu", grid.get(grid.size() - 1).getId());

		SessionInfo.getInstance().setCurrentCisNum("CIS-B");
		// CIS-B reloads its own default grid, without applycredit_1; switching back to CIS-A
		// brings its saved choice again.
		ICBCAllMenuService.initUserMenus();
		assertFalse(ids(ICBCAllMenuService.getUserMenus("common")).contains("applycredit_1"));
		SessionInfo.getInstance().setCurrentCisNum("CIS-A");
		ICBCAllMenuService.initUserMenus();
		assertTrue(ids(ICBCAllMenuService.getUserMenus("common")).contains("applycredit_1"));

		// findMobileLifeChildren follows the area code current at each call: life_water is absent
		// at 0200 and present at 3602.
		new ConfigDao().setConfig("CURRENT_AREA_CODE", "0200");
		assertEquals("[life_power, life_gas]", ids(ICBCAllMenuService.findMobileLifeChildren("life_pay")).toString());
		new ConfigDao().setConfig("CURRENT_AREA_CODE", "3602");
		assertEquals("[life_power, life_water, life_gas]", ids(ICBCAllMenuService.findMobileLifeChildren("life_pay")).toString());
	}

	/** A third-party app one customer adds to mobile life stays out of the next customer's default menus. */
	@Test
	public void addedAppStaysWithItsCustomer() {
		SessionInfo.getInstance().setCurrentCisNum("CIS-A");
		SessionInfo.getInstance().setSessionFlag("1");
		ICBCAllMenuService.initUserMenus();
		MenuEntity app = new MenuEntity();
		app.setId("thirdapp_1");
		app.setType(ICBCAllMenuService.MenuType.androidthirdapp.toString());
		app.setShow("1");
		// addMobileLifeMenu changes the in-memory menus; saveUserMenus then stores them for CIS-A.
		ICBCAllMenuService.addMobileLifeMenu(app);
		ICBCAllMenuService.saveUserMenus();
		assertTrue(ids(ICBCAllMenuService.getUserMenus("mobilelife")).contains("thirdapp_1"));

		SessionInfo.getInstance().setCurrentCisNum("CIS-B");
		// initUserMenus for CIS-B reloads from that customer's own store, so the app added in
		// memory for CIS-A does not appear.
		ICBCAllMenuService.initUserMenus();
		assertFalse(ids(ICBCAllMenuService.getUserMenus("mobilelife")).contains("thirdapp_1"));
	}

	/**
	 * Maps menus to their ids in the same order, so lists can be compared or searched by id.
	 */
	private static ArrayList<String> ids(ArrayList<MenuEntity> list) {
		ArrayList<String> ids = new ArrayList<String>();
		for (MenuEntity m : list)
			ids.add(m.getId());
		return ids;
	}
}
