package com.icbc.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import com.icbc.activity.common.ErrorActivity;
import com.icbc.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import phone.AppRun;
import phone.Phone;

import static org.robolectric.Shadows.shadowOf;

/** The page-bridge jobs: a logged-in user on a bank page (我的账户 / 账户查询), the page's calls given as js. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class WebJobsTest {
	static final String BANK = "http://127.0.0.1:18080/ICBCWAPBank";

	private static Phone bankPage() throws Exception {
		Phone phone = AppRun.toMain();
		AppRun.login(phone, "13800000001", "abc123");
		phone.back();
		phone.click("我的账户");
		phone.click("账户查询");
		assertEquals(ICBCWebView.class, phone.top().getClass());
		return phone;
	}

	private static PageShadow page(Phone phone) {
		return PageShadow.on(phone.top());
	}

	/** Job 16: the U-key signs the page's form text, and the page gets the form back with the signature. */
	@Test
	public void ukeySignsPageForm() throws Exception {
		Phone phone = bankPage();
		phone.js("Native.ukeyVerifyConfirm", "{\"factoryId\":\"4\",\"UKeyGenerateInfo\":\"pay%20100\",\"formName\":\"f\",\"submitParam\":\"a=1\"}");
		phone.click("下载");
		for (int i = 0; i < 50 && page(phone).last("javascript:UKeyConfirmFormSubmit") == null; i++)
			phone.waitMs(100);
		String js = page(phone).last("javascript:UKeyConfirmFormSubmit");
		assertNotNull(phone.screen(), js);
		assertTrue(js, js.startsWith("javascript:UKeyConfirmFormSubmit({'attachData':['f','a=1','"));
	}

	/** Job 17: an SMS from the bank fills in the page's code field. */
	@Test
	public void smsCodeFilledIn() throws Exception {
		Phone phone = bankPage();
		phone.run("sms 95588 您的验证码为123456");
		phone.waitMs(1000);
		String js = page(phone).last("javascript:ICBCAutoFillSMSVerifyCodeTools.handleSMS");
		assertEquals("javascript:ICBCAutoFillSMSVerifyCodeTools.handleSMS({'smsText':'您的验证码为123456'});", js);
	}

	/** Job 20: a picture of the page goes to the album. */
	@Test
	public void savePictureToAlbum() throws Exception {
		Phone phone = bankPage();
		phone.js("Native.savePicToAlbum", BANK + "/servlet/WAPQRCodeImgServlet?param=save");
		for (int i = 0; i < 50 && !"图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()); i++)
			phone.waitMs(100);
		assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
	}

	/** Jobs 7, 23: the bank page posts the session with the menu's param; it goes to another menu, posts its next request, returns to the menu. */
	@Test
	public void bankPageAndPageDrivenNavigation() throws Exception {
		Phone phone = bankPage();
		String first = page(phone).postBody;
		assertTrue(first, first.contains("dse_sessionId=") && first.contains("dse_operationName=per_AccountQueryOp") && first.contains("NativeFlag=1"));
		assertTrue(page(phone).page().contains("客户：13800000001"));
		phone.js("Native.returnToTarget", "account_6");
		assertTrue(page(phone).postBody, page(phone).postBody.contains("dse_operationName=per_AccountManageOp"));
		WebView web = (WebView) phone.need("WebViewCore");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BANK + "/servlet/WAPJspReqServlet?a=1&backAnim=1&NativeFlag=1");
		assertEquals(BANK + "/servlet/WAPJspReqServlet?a=1&NativeFlag=0", page(phone).last("http"));
		phone.prompt("RequestService.execute", "[\"" + BANK + "/servlet/WAPJspReqServlet\",\"dse_operationName=per_X&backAnim=1&NativeFlag=1\"]");
		assertEquals("dse_operationName=per_X&NativeFlag=1", page(phone).postBody);
		phone.js("Native.returnMenu");
		assertEquals(MainActivity.class, phone.top().getClass());
	}

	/** A form sent by GET without fields: the page follows the link, the address with its NativeFlag. */
	@Test
	public void linkWithEmptyQuery() throws Exception {
		Phone phone = bankPage();
		WebView web = (WebView) phone.need("WebViewCore");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BANK + "/servlet/WAPJspReqServlet?");
		assertEquals(BANK + "/servlet/WAPJspReqServlet?NativeFlag=0", page(phone).last("http"));
	}

	/** Jobs 21, 22: the page dials and writes an SMS through the phone's apps, keeps a setting (both channels), reads the device id. */
	@Test
	public void phoneHelpersAndSettings() throws Exception {
		Phone phone = bankPage();
		phone.js("Native.callPhone", "95588");
		phone.js("Native.sendSms", "95588", "CXYE");
		Intent dial = phone.outside.get(phone.outside.size() - 2), sms = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_DIAL + " tel:95588", dial.getAction() + " " + dial.getData());
		assertEquals("smsto:95588 CXYE", sms.getData() + " " + sms.getStringExtra("sms_body"));
		phone.js("Native.saveConfig", "pageTheme", "blue%20sky");
		assertEquals("blue sky", phone.prompt("nativeGetConfig", "pageTheme"));
		phone.prompt("nativeSaveConfig", "{\"key\":\"pageTheme\",\"value\":\"red\"}");
		assertEquals("red", phone.prompt("Native.getConfig", "[\"pageTheme\"]"));
		assertEquals(com.icbc.util.DeviceInfo.getDeviceId(), phone.js("Native.getDeviceId"));
	}

	/** The page reads the phone book's mobile numbers and has the phone's contacts app save a card, or hears that there is none. */
	@Test
	public void phoneBookReadAndCardSaved() throws Exception {
		Phone phone = bankPage();
		phone.contact("王五", "+86 139-0000-1234");
		phone.contact("赵六", "010-12345678");
		com.alibaba.fastjson.JSONArray list = com.alibaba.fastjson.JSONObject.parseObject(String.valueOf(phone.js("Native.readContact"))).getJSONArray("contactList");
		assertEquals(1, list.size());
		assertEquals("王五 13900001234", list.getJSONObject(0).getString("contact") + " " + list.getJSONObject(0).getString("PhoneNumber"));
		phone.js("Native.saveContact", "{\"name\":\"钱七\",\"phone\":\"13700000007\"}");
		assertEquals("您的手机暂不支持添加联系人", ShadowToast.getTextOfLatestToast());
		ResolveInfo contacts = new ResolveInfo();
		contacts.activityInfo = new ActivityInfo();
		contacts.activityInfo.packageName = "com.android.contacts";
		contacts.activityInfo.name = "com.android.contacts.Insert";
		shadowOf(phone.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.dir/contact"), contacts);
		phone.js("Native.saveContact", "{\"name\":\"钱七\",\"phone\":\"13700000007\"}");
		Intent insert = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_INSERT + " 钱七 13700000007", insert.getAction() + " " + insert.getStringExtra("name") + " " + insert.getStringExtra("phone"));
	}

	/** Jobs 29, 30, 31: the page reads the location, fills a date from the date picker and a PIN from the native keyboard. */
	@Test
	public void locationDateAndKeyboard() throws Exception {
		Phone phone = bankPage();
		phone.run("gps 39.9 116.4");
		phone.js("NativeMap.openGPS", "false");
		assertEquals("{\"latitude\":\"39.9\",\"longitude\":\"116.4\"}", phone.js("NativeMap.getJsonLocation"));

		phone.js("androidNativeProxy.showDatePicker", "2024-05-06", "onDate");
		phone.click("button1");
		assertEquals("javascript:onDate('2024-05-06')", page(phone).last("javascript:onDate"));

		phone.prompt("callsoftKeyBoard", "{\"callBackFuncName\":\"onPwd\",\"maxLength\":6}");
		phone.run("type custom 1234567");
		phone.click("确定");
		assertEquals("javascript:onPwd('123456')", page(phone).last("javascript:onPwd"));
	}

	/** Job 26: the page checks for a client update and downloads an attachment. */
	@Test
	public void updateCheckAndAttachment() throws Exception {
		Phone phone = bankPage();
		phone.js("Native.checkClientUpdate");
		assertNotNull(phone.need("目前已是最新版本。"));
		phone.back();
		phone.js("Native.downloadFinanceAttachment", "{\"path\":\"/download/finance.pdf\"}");
		for (int i = 0; i < 50 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("附件已保存至："); i++)
			phone.waitMs(100);
		File file = new File(ShadowToast.getTextOfLatestToast().substring("附件已保存至：".length()));
		assertEquals("%PDF-1.4 stand-in attachment", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	private static Phone portalPage() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("生活频道");
		assertEquals(ICBCWebViewForPortal.class, phone.top().getClass());
		return phone;
	}

	/** Job 27: a portal page injects into a native trade: login first, then the inject service gives the trade page. */
	@Test
	public void portalInjectionIntoTrade() throws Exception {
		Phone phone = portalPage();
		phone.js("PortalRequestService.executeNativeRequest", "{\"menuId\":\"fundsubscribe\",\"injectParams\":\"fundCode:001\"}");
		phone.type("login_id", "13800000001");
		phone.type("login_password", "abc123");
		phone.click("login_btn");
		for (int i = 0; i < 50 && !(phone.top() instanceof ICBCWebViewForPortalTrade); i++)
			phone.waitMs(100);
		assertEquals(ICBCWebViewForPortalTrade.class, phone.top().getClass());
		assertEquals("netType=66&injectService=fundsubscribe&fundCode=001", page(phone).postBody);
	}

	/** Job 28: a merchant app saved from a portal page becomes a menu of the customer. */
	@Test
	public void merchantAppSavedAsMenu() throws Exception {
		Phone phone = AppRun.toMain();
		AppRun.login(phone, "13800000001", "abc123");
		phone.back();
		phone.click("生活频道");
		phone.prompt("saveThirdApp", "{\"id\":\"app_stock\",\"name\":\"证券\",\"appIdentifier\":\"com.example.stock\"}");
		assertEquals("已添加到我的菜单", ShadowToast.getTextOfLatestToast());
		String saved = new com.icbc.database.MenuDao().getMenu(com.icbc.application.SessionInfo.getInstance().getCurrentCisNum())[1];
		assertTrue(saved, com.alibaba.fastjson.JSON.parseObject(saved).getJSONArray("mobilelife").toJSONString().contains("\"app_stock\""));
	}

	/** A page asks for the bank login: a page of no merchant is told it cannot; a merchant that may log its customer in (menu needLogin "2") leads through login and consent, and its callback gets the customer's data. */
	@Test
	public void merchantPageLogsTheCustomerIn() throws Exception {
		Phone phone = portalPage();
		String login = "{\"callBackURL\":\"http://127.0.0.1:18080/merchant/pay?step=2\",\"callBackParams\":\"orderNo=G001\"}";
		phone.js("PortalRequestService.merLogin", login);
		assertNotNull(phone.need("该商户暂不支持登录手机银行"));
		phone.back();
		phone.js("Native.returnBack");
		phone.click("生活服务");
		phone.click("生活缴费");
		phone.click("燃气费");
		for (int i = 0; i < 50 && !(phone.top() instanceof ICBCWebViewForPortal); i++)
			phone.waitMs(100);
		phone.js("PortalRequestService.merLogin", login);
		phone.type("login_id", "13800000001");
		phone.type("login_password", "abc123");
		phone.click("login_btn");
		assertTrue(phone.waitFor("agreeButton", 5000));
		phone.click("agreeButton");
		android.os.Bundle bundle = phone.top().getIntent().getBundleExtra("bundle");
		assertEquals("http://127.0.0.1:18080/merchant/pay?step=2", bundle.getString("actionUrl"));
		java.util.Map<?, ?> post = (java.util.Map<?, ?>) bundle.getSerializable("postData");
		assertEquals("G001", post.get("orderNo"));
		assertEquals("<custInfo><name>张三</name><mobile>13800000001</mobile></custInfo>", new String(java.util.Base64.getDecoder().decode(post.get("xml").toString()), "UTF-8"));
	}

	/** Job 32: a portal page fetches JSON into its function and opens an outside address in the browser. */
	@Test
	public void portalJsonAndExternalUrl() throws Exception {
		Phone phone = portalPage();
		phone.prompt("portalRequestServiceGetJsonData", "{\"url\":\"" + BANK + "/servlet/WAPEstablishSessionServlet?netType=63\",\"functionName\":\"onData\"}");
		for (int i = 0; i < 50 && page(phone).last("javascript:onData") == null; i++)
			phone.waitMs(100);
		assertEquals("javascript:onData(JSON.parse(\"{\\\"opdata\\\":{\\\"flashCardActiveNoLogin\\\":\\\"0\\\"}}\"))", page(phone).last("javascript:onData"));
		phone.prompt("portalRequestServiceBrowseExternalURL", "http://www.example.com/");
		Intent browser = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW + " http://www.example.com/", browser.getAction() + " " + browser.getData());
		// only to what a browser may open
		assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
	}

	/** A page's app download: the file keeps to the app's cache, whatever name the page gives. */
	@Test
	public void pageAppDownloadStaysInCache() throws Exception {
		Phone phone = bankPage();
		phone.js("Native.launchThirdApp", URLEncoder.encode("{\"appName\":\"../stock\",\"appIdentifier\":\"com.example.stock\",\"appUrl\":\"http://127.0.0.1:18080/download/ICBCClient.apk\"}", "UTF-8"));
		File apk = new File(phone.app.getCacheDir(), "stock_temp.apk");
		for (int i = 0; i < 50 && !apk.exists(); i++)
			phone.waitMs(100);
		assertTrue(apk.exists());
	}

	/** Job 35: a page that cannot load leads to the error screen. */
	@Test
	public void webErrorShowsErrorScreen() throws Exception {
		Phone phone = bankPage();
		WebView web = (WebView) phone.need("WebViewCore");
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", BANK);
		phone.settle();
		assertEquals(ErrorActivity.class, phone.top().getClass());
		assertNotNull(phone.screen(), phone.need(phone.app.getString(com.icbc.directbank.R.string.network_failed)));
	}
}
