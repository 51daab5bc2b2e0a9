/*
 * Runs the Full client's login journeys end to end on Robolectric, each starting from the main
 * screen through AppRun and driving the UI with Phone by view id or visible text. Static helpers
 * are shared with DirectBankLoginJobsTest: openLogin reaches the login popup, submit fills it in
 * and waits, and readCode reads the image code off its bitmap. waitLoggedIn and waitTop poll for
 * the server's answer instead of trusting a fixed delay. freshProcess resets the app singletons
 * before every test so each one starts logged out with fresh config and navigation. The assertions
 * check the session flag, the activity on top, and the param, menu or bundle extras it was started
 * with.
 */
package com.icbc.activity.login;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.icbc.activity.main.MoreActivity;
import com.icbc.activity.reg.SelfRegAgreementActivity;
import com.icbc.activity.web.ICBCWebView;
import com.icbc.activity.web.ICBCWebViewForPortalTrade;
import com.icbc.application.AppConfig;
import com.icbc.application.SessionInfo;
import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCNavigationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

import phone.AppRun;
import phone.Phone;

/** The Full client's login jobs, each from the program's start against the bank stand-in's users. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginJobsTest {

	/** What a new process starts with (the app's singletons outlive a test here). */
	@Before
	public void freshProcess() {
		// A "0" flag means logged out. isSessionFlagOn is what the waits and assertions below
		// check.
		SessionInfo.getInstance().setSessionFlag("0");
		AppConfig.getInstance().setInitialized(false);
		// Clears the navigation kept by the service so one test's screens do not leak into the
		// next.
		new ICBCNavigationService(null).clearNavigation();
	}

	public static String text(Phone phone, String id) {
		// Throws ClassCastException if the view found is not a TextView.
		return ((TextView) phone.need(id)).getText().toString();
	}

	/** The login popup of the More screen. */
	public static void openLogin(Phone phone) {
		// The More tab is reached by first opening the tab bar toggle.
		phone.click("tabbar_toggle");
		phone.click("tab_more");
		phone.click("more_login_btn");
	}

	public static void submit(Phone phone, String loginId, String password) {
		phone.type("login_id", loginId);
		phone.type("login_password", password);
		phone.click("login_btn");
		// Gives the login request a second to be answered. Callers still poll with waitTop or
		// waitLoggedIn when the next screen may take longer.
		phone.waitMs(1000);
	}

	/** Taps what shows once the server has answered. */
	public static void tap(Phone phone, String idOrText) {
		// The failure message is the id or text that never appeared within 3 s.
		assertTrue(idOrText, phone.waitFor(idOrText, 3000));
		phone.click(idOrText);
	}

	public static void waitLoggedIn(Phone phone) {
		// Polls up to 50 × 100 ms, about 5 s, and then asserts so a login that never completes
		// fails here.
		for (int i = 0; i < 50 && !SessionInfo.getInstance().isSessionFlagOn(); i++)
			phone.waitMs(100);
		assertTrue(SessionInfo.getInstance().isSessionFlagOn());
	}

	public static void waitTop(Phone phone, Class<?> activity) {
		// The loop stops on any instance of the class, but the assertion below needs the exact
		// class, so a subclass on top fails.
		for (int i = 0; i < 50 && !activity.isInstance(phone.top()); i++)
			phone.waitMs(100);
		assertEquals(activity, phone.top().getClass());
	}

	/** What the user reads off the image: digits of 3x5 cells, 4 pixels a cell, a cell apart. */
	public static String readCode(Phone phone) {
		String[] font = { "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
				"111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111" };
		Bitmap image = null;
		// Re-reads the drawable every 100 ms, up to 30 times, until the bitmap is 28 pixels high:
		// 5 rows of 4-pixel cells plus a cell of margin above and below. If that height never
		// comes, the last bitmap read is used as it is.
		for (int i = 0; i < 30 && (image == null || image.getHeight() != 28); i++, phone.waitMs(100))
			image = ((BitmapDrawable) ((ImageView) phone.need("verifycode_imageview")).getDrawable()).getBitmap();
		String code = "";
		// Each digit is 3 cells, 12 pixels, wide, with a 4-pixel gap, so digits start 16 pixels
		// apart from x = 4. The loop stops when a whole digit no longer fits.
		for (int x = 4; x + 12 <= image.getWidth(); x += 16) {
			String cells = "";
			for (int c = 0; c < 15; c++)
				cells += Color.red(image.getPixel(x + c % 3 * 4 + 2, 6 + c / 3 * 4)) < 128 ? "1" : "0";
			// The digit is the font entry's position in the array. A pattern with no match appends
			// "-1".
			code += Arrays.asList(font).indexOf(cells);
		}
		return code;
	}

	@Test
	public void passwordLoginWithImageCodeAndMaskedCardNumber() throws Exception {
		Phone phone = AppRun.toMain();
		openLogin(phone);
		submit(phone, "6222020200112233445", "abc124");
		assertEquals("您输入的登录密码有误，请重新输入。", text(phone, "error_msg"));
		// Leaves the error page and goes back to the popup, which still holds the typed login id.
		phone.back();
		// the refused login turns the image code on: no request goes without it
		phone.type("login_password", "abc123");
		phone.click("login_btn");
		// Tapping login with the code field empty is refused on the spot with a toast.
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		phone.type("login_verifycode", readCode(phone));
		phone.click("login_btn");
		waitLoggedIn(phone);
		// Logging out: while logged in this button leads to the farewell screen, and back returns
		// to More logged out.
		phone.click("more_login_btn");
		phone.waitFor("relogin_btn", 3000);
		phone.back();
		phone.click("more_login_btn");
		// The remembered 19-digit card shows its first 9 and last 4 digits with 6 stars between
		// them, and the image code is no longer asked for.
		assertEquals("622202020******3445", text(phone, "login_id"));
		assertNull(phone.find("login_verifycode"));
		phone.type("login_password", "abc123");
		phone.click("login_btn");
		waitLoggedIn(phone);
	}

	@Test
	public void menuNeedingLoginOpensAfterLogin() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("转账汇款");
		// Without a session, the menu opens the login panel with a tip instead of its page.
		assertEquals("您访问的功能需要登录后使用，请先登录。", text(phone, "login_tips"));
		submit(phone, "13800000001", "abc123");
		waitTop(phone, ICBCWebView.class);
		// After login the page of the menu that was tapped opens, carrying that menu's param.
		assertEquals("dse_operationName=per_TransferOp", phone.top().getIntent().getStringExtra("param"));
	}

	@Test
	public void weakAndSamePasswordPrompts() throws Exception {
		Phone phone = AppRun.toMain();
		openLogin(phone);
		submit(phone, "13800000002", "111111");
		// A weak password is not logged in until the prompt is answered. Choosing to reset later
		// completes the login.
		assertFalse(SessionInfo.getInstance().isSessionFlagOn());
		phone.click("以后重设");
		waitLoggedIn(phone);
		phone.click("more_login_btn");
		phone.waitFor("relogin_btn", 3000);
		phone.back();
		phone.click("more_login_btn");
		submit(phone, "13800000004", "246802");
		phone.click("重设");
		waitTop(phone, SetPasswordActivity.class);
		assertNotNull(phone.need("LoginPwdNew"));
		// Choosing to reset opens the set-password screen and the session stays off.
		assertFalse(SessionInfo.getInstance().isSessionFlagOn());
	}

	@Test
	public void mainAccountErrorAfterLogin() throws Exception {
		Phone phone = AppRun.toMain();
		openLogin(phone);
		submit(phone, "13800000004", "246802");
		phone.click("不重设");
		phone.waitFor("重新设置", 3000);
		// The user declines the reset, is logged in, and then gets an error dialog about the
		// default card. Dismissing it keeps the session on.
		assertNotNull(phone.need("您的默认注册卡状态不正常，请先重新指定默认注册卡。"));
		phone.click("重新设置");
		assertNull(phone.find("重新设置"));
		assertTrue(SessionInfo.getInstance().isSessionFlagOn());
	}

	@Test
	public void paymentPageReestablishesSession() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("转账汇款");
		submit(phone, "13800000001", "abc123");
		waitTop(phone, ICBCWebView.class);
		String session = SessionInfo.getInstance().getSessionKeyOne();
		// The page's params are Base64 of GBK-encoded JSON, which is how setLoginState gets them
		// here.
		String params = java.util.Base64.getEncoder().encodeToString("{\"token\":\"paymentplatformback\"}".getBytes("GBK"));
		phone.js("Native.setLoginState", "{\"loginState\":\"true\",\"type\":\"paymentplatformrelogin\",\"params\":\"" + params + "\"}");
		waitTop(phone, ICBCWebViewForPortalTrade.class);
		// Re-login through the payment page must replace the session key, not keep the one from
		// the first login.
		assertNotEquals(session, SessionInfo.getInstance().getSessionKeyOne());
		assertTrue(SessionInfo.getInstance().isSessionFlagOn());
	}

	private static MenuEntity menu(Phone phone) {
		return (MenuEntity) phone.top().getIntent().getSerializableExtra("menu");
	}

	/** Without a session the bank asks for a login first (the menu is made to need one); in a logged-in session the menu opens as it is. */
	@Test
	public void flashCardMenuAfterSessionCheck() throws Exception {
		Phone phone = AppRun.toMain();
		// Turns NFC on in the test phone before the wallet menu is opened.
		phone.run("nfc on");
		phone.click("电子钱包");
		phone.click("闪付卡激活");
		phone.waitMs(1000);
		submit(phone, "13800000001", "abc123");
		waitTop(phone, ICBCWebView.class);
		assertEquals("dse_operationName=per_FlashCardOp", phone.top().getIntent().getStringExtra("param"));
		// The menu that opened after the forced login is marked as needing login.
		assertEquals("1", menu(phone).getNeedLogin());
		phone.js("Native.returnBack");
		waitTop(phone, com.icbc.activity.main.SubMenuActivity.class);
		phone.click("闪付卡激活");
		waitTop(phone, ICBCWebView.class);
		// Opened again in a live session, the same menu is not marked as needing login.
		assertEquals("0", menu(phone).getNeedLogin());
	}

	/** A user whose phone must be bound at login gets the bank's binding page instead of the menu asked for. */
	@Test
	public void loginOpensDeviceBindingFirst() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("转账汇款");
		submit(phone, "13800000009", "abc123");
		waitTop(phone, ICBCWebView.class);
		// User 9 asked for the transfer menu but is shown the binding page's param instead.
		assertEquals("dse_operationName=per_DeviceBindOp", phone.top().getIntent().getStringExtra("param"));
	}

	/** Login answers 7 and 8 open the page the bank names for the user, logged in. */
	@Test
	public void loginCodesSevenAndEightOpenTheUsersPage() throws Exception {
		Phone phone = AppRun.toMain();
		openLogin(phone);
		submit(phone, "13800000007", "abc123");
		waitTop(phone, ICBCWebView.class);
		assertEquals("dse_operationName=per_ContractSignOp", phone.top().getIntent().getStringExtra("param"));
		phone.js("Native.returnBack");
		waitTop(phone, MoreActivity.class);
		phone.click("more_login_btn");
		// Logging out again, so the farewell's relogin button brings the login popup back for the
		// next user.
		waitTop(phone, FarewellActivity.class);
		phone.click("relogin_btn");
		submit(phone, "13800000008", "abc123");
		waitTop(phone, ICBCWebView.class);
		assertEquals("dse_operationName=per_CredUpdateOp", phone.top().getIntent().getStringExtra("param"));
		assertTrue(SessionInfo.getInstance().isSessionFlagOn());
	}

	/** After the initial password is set, the bank's merged page follows (the user has a reserved message). */
	@Test
	public void mergedPageAfterNewPassword() throws Exception {
		Phone phone = AppRun.toMain();
		openLogin(phone);
		submit(phone, "13800000005", "abc123");
		waitTop(phone, SetPasswordActivity.class);
		phone.type("LoginPwd", "abc123");
		phone.type("LoginPwdNew", "xyz789");
		phone.type("LoginPwdNewConfirm", "xyz789");
		phone.type("CardNum2", "110101199505055555");
		phone.click("okButton");
		waitTop(phone, SetPasswordSuccessActivity.class);
		// The success screen for this user offers only a return button, which leads on to the
		// merged page.
		assertEquals("返回", text(phone, "returnButton"));
		phone.click("returnButton");
		waitTop(phone, ICBCWebView.class);
		assertEquals("dse_operationName=per_MergeAccountOp", phone.top().getIntent().getStringExtra("param"));
	}

	/** A user without a reserved message sets it at login; then the bank's merged page follows. */
	@Test
	public void mergedPageAfterReservedMessage() throws Exception {
		Phone phone = AppRun.toMain();
		openLogin(phone);
		submit(phone, "13800000006", "abc123");
		waitTop(phone, SetPrevMessageActivity.class);
		phone.type("PreMsg", "天天向上");
		phone.type("CardNum", "110101199606066666");
		phone.click("okButton");
		waitTop(phone, ICBCWebView.class);
		assertEquals("dse_operationName=per_MergeAccountOp", phone.top().getIntent().getStringExtra("param"));
	}

	@Test
	public void initialPasswordThenReservedMessage() throws Exception {
		Phone phone = AppRun.toMain();
		openLogin(phone);
		submit(phone, "13800000003", "abc123");
		waitTop(phone, SetPasswordActivity.class);
		phone.type("LoginPwd", "abc123");
		phone.type("LoginPwdNew", "xyz789");
		// The confirmation differs from the new password, so the first submit must fail with the
		// toast below.
		phone.type("LoginPwdNewConfirm", "xyz798");
		phone.type("PayPwd2", "135790");
		phone.type("PayPwdNew2", "258025");
		phone.type("PayPwdNewConfirm2", "258025");
		phone.type("CardNum2", "E12345678");
		phone.click("okButton");
		assertEquals("两次输入的新密码不一致，请重新输入。", ShadowToast.getTextOfLatestToast());
		phone.type("LoginPwdNewConfirm", "xyz789");
		phone.click("okButton");
		// Waits for the server's confirmation dialog and accepts it.
		tap(phone, "是");
		waitTop(phone, SetPasswordSuccessActivity.class);
		assertEquals("密码设置成功。请牢记您的新密码。", text(phone, "success_tips"));
		phone.click("继续设置预留验证信息");
		phone.type("PreMsg", "天天向上");
		phone.type("CardNum", "E12345678");
		phone.click("okButton");
		tap(phone, "是");
		waitTop(phone, MoreActivity.class);
		// The More screen's button reads as logout, showing the session is live after both setup
		// steps.
		assertEquals("安全退出", text(phone, "more_login_btn"));
		// the bank keeps both: the new password logs straight in
		phone.click("more_login_btn");
		phone.waitFor("relogin_btn", 3000);
		phone.back();
		phone.click("more_login_btn");
		submit(phone, "13800000003", "xyz789");
		waitLoggedIn(phone);
		// With the new password there is no further setup, so login leaves the user on More.
		assertTrue(phone.top() instanceof MoreActivity);
	}

	@Test
	public void welcomePageWithMessagesAndNotices() throws Exception {
		Phone phone = AppRun.toMain();
		AppRun.login(phone, "13800000001", "abc123");
		phone.click("tabbar_toggle");
		phone.click("tab_common");
		phone.click("我的首页");
		waitTop(phone, WelcomeActivity.class);
		phone.click("取消");
		WebView greeting = (WebView) phone.need("CNCustomer");
		// The greeting WebView is filled once the server answers. This polls up to 3 s for
		// loadDataWithBaseURL to have been called.
		for (int i = 0; i < 30 && shadowOf(greeting).getLastLoadDataWithBaseURL() == null; i++)
			phone.waitMs(100);
		assertTrue(shadowOf(greeting).getLastLoadDataWithBaseURL().data.contains("张三"));
		phone.click("bank_message_text");
		phone.click("您的理财产品已到期");
		assertEquals("您购买的理财产品已到期，本金及收益已转入您的注册卡。", text(phone, "MsgContent"));
		// Two backs: one from the message's detail and one from the message list.
		phone.back();
		phone.back();
		phone.click("bank_notice_text");
		assertNotNull(phone.need("请勿向他人透露您的密码和验证码。"));
		phone.back();
		// a link of the page opens its menu (reserved message)
		phone.js("RequestService.execute", "AuthorityModify");
		waitTop(phone, ICBCWebView.class);
		assertEquals("dse_operationName=per_PrevMessageOp", phone.top().getIntent().getStringExtra("param"));
	}

	private static String lastLogin(Phone phone) {
		phone.click("tabbar_toggle");
		phone.click("tab_common");
		phone.click("我的首页");
		waitTop(phone, WelcomeActivity.class);
		phone.click("取消");
		WebView tips = (WebView) phone.need("SafeTips");
		for (int i = 0; i < 30 && shadowOf(tips).getLastLoadDataWithBaseURL() == null; i++)
			phone.waitMs(100);
		// Returns the text of the font tag that follows the last-login label in the safety tips
		// HTML.
		return shadowOf(tips).getLastLoadDataWithBaseURL().data.replaceAll(".*上次登录时间:<font[^>]*>([^<]*)</font>.*", "$1");
	}

	/** The farewell lists what the session did; the next login's welcome page gives this login as the last one. */
	@Test
	public void logoutFarewellThenRelogin() throws Exception {
		Phone phone = AppRun.toMain();
		AppRun.login(phone, "13800000001", "abc123");
		// Visits the welcome page once so the farewell lists it as this session's operation.
		lastLogin(phone);
		phone.back();
		phone.click("tabbar_toggle");
		phone.click("tab_more");
		phone.click("more_login_btn");
		waitTop(phone, FarewellActivity.class);
		assertTrue(text(phone, "tip_text").contains("张三"));
		String login = text(phone, "logintime_text");
		assertTrue(login.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The farewell's operations list ends with the welcome page that was visited.
		assertTrue(text(phone, "listitem_left_text").endsWith("\n操作：我的首页"));
		assertFalse(SessionInfo.getInstance().isSessionFlagOn());
		phone.click("relogin_btn");
		submit(phone, "13800000001", "abc123");
		waitLoggedIn(phone);
		// Turns the farewell's login time from the dash form into the form the welcome page uses,
		// for example YYYY-MM-DD hh:mm:ss becomes YYYY年MM月DD日 hh:mm:ss.
		assertEquals(login.replaceAll("(\\d+)-(\\d+)-(\\d+)", "$1年$2月$3日"), lastLogin(phone));
	}

	@Test
	public void popupLinksOpenPasswordResetAndSelfRegistration() throws Exception {
		Phone phone = AppRun.toMain();
		openLogin(phone);
		phone.click("forget_password_link");
		waitTop(phone, ICBCWebViewForPortalTrade.class);
		// The reset page gets its request through the "bundle" extra, not a menu param.
		assertEquals("netType=66&token=resetpwd", phone.top().getIntent().getBundleExtra("bundle").getString("request"));
		phone.js("Native.returnBack");
		phone.click("more_login_btn");
		phone.click("reg_btn");
		waitTop(phone, SelfRegAgreementActivity.class);
	}
}
