package com.icbc.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.icbc.activity.bankmessage.BankMessageDetailActivity;
import com.icbc.activity.bankmessage.BankMessageListActivity;
import com.icbc.activity.contact.DirectBankContactActivity;
import com.icbc.activity.map.ArrangeNumberInputActivity;
import com.icbc.activity.map.ICBCMapActivity;
import com.icbc.activity.map.ICBCMapDetailActivity;
import com.icbc.activity.qrcode.QRCodeDetailActivity;
import com.icbc.activity.qrcode.QRCodeDetailMoreActivity.SelectDateType;
import com.icbc.activity.qrcode.QRCodeInfoActivity;
import com.icbc.activity.qrcode.QRCodeScanForWebViewActivity;
import com.icbc.activity.share.BindMicroBlogActivity;
import com.icbc.activity.share.ShareActivity;
import com.icbc.activity.web.ICBCWebViewForPortalTrade;
import com.icbc.activity.web.ICBCWebViewToExternal;
import com.icbc.application.AppConfig;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.application.Constants;
import com.icbc.application.SessionInfo;
import com.icbc.database.BankMessageDao;
import com.icbc.database.DatabaseHelper;
import com.icbc.database.QRCodeDao;
import com.icbc.directbank.R;
import com.icbc.im.connection.IMManager;
import com.icbc.service.ICBCNavigationService;
import com.icbc.util.DeviceInfo;
import com.icbc.view.ICBCSelectView;
import com.qrcode.decode.QRCodeImageDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import phone.AppRun;
import phone.Phone;
import stub.bank.PushHandlers;

/** Bank messages, QR codes, branch map, contact, share and photo upload: each job from the program's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeaturesJobsTest {
	private ClientVersionType flavour;

	/** A new process on a new phone (the app's singletons outlive a test here; the bank knows a phone by its id). */
	@Before
	public void freshPhone() throws Exception {
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		SessionInfo.getInstance().setSessionFlag("0");
		AppConfig.getInstance().setInitialized(false);
		new ICBCNavigationService(null).clearNavigation();
		java.lang.reflect.Field db = DatabaseHelper.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "p" + System.nanoTime());
		flavour = Constants.clientVersionType;
	}

	@After
	public void sameFlavour() {
		Constants.clientVersionType = flavour;
	}

	/** Lets the phone run (the bank answers on other threads) until the condition holds, at most 5 s. */
	static void until(Phone phone, java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++)
			phone.waitMs(100);
	}

	static String text(Phone phone, String id) {
		return ((TextView) phone.need(id)).getText().toString();
	}

	/** A picture of the QR code of the text. */
	static File qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 240; x++)
				bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		return save(bitmap, ".png");
	}

	static File save(Bitmap bitmap, String suffix) throws Exception {
		File file = File.createTempFile("picture", suffix);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(suffix.equals(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	static Phone directBank() throws Exception {
		Constants.clientVersionType = ClientVersionType.DirectBank;
		return AppRun.toMain();
	}

	/** 银行消息 of a logged-in direct-bank customer (login binds the phone for messages). */
	static Phone messages() throws Exception {
		Phone phone = directBank();
		AppRun.login(phone, "13800000001", "abc123");
		phone.back();
		phone.click("银行消息");
		phone.waitFor("left_txt", 5000);
		return phone;
	}

	static ListView list(Phone phone) {
		return (ListView) phone.need("bankmessage_detail_listview");
	}

	// ---- bank messages ----

	/** Job 1: the bank's messages come in, newest first, 10 a page, unread in red. */
	@Test
	public void bankMessagesSync() throws Exception {
		Phone phone = messages();
		assertEquals("定制", text(phone, "funButton"));
		assertEquals(12, new BankMessageDao().countMessages());
		ListView list = list(phone);
		assertEquals(11, list.getCount());
		assertEquals("2015-01-13\n16:10:00", text(phone, "right_txt"));
		int red = phone.app.getResources().getColor(R.color.icbcred);
		assertEquals(red, ((TextView) phone.need("left_txt")).getCurrentTextColor());
	}

	/** Job 2: without the phone bound, 继续 opens the bank's binding page; a record id the bank did not issue for this phone asks again, the one it issued there brings the messages. */
	@Test
	public void bindPhonePrompt() throws Exception {
		Phone phone = directBank();
		phone.click("银行消息");
		assertNotNull(phone.need("预留手机后您可通过在线方式接收我行余额变动提醒、相关营销信息及更多服务信息，请确认是否继续？"));
		phone.click("继续");
		assertTrue(phone.top() instanceof com.icbc.activity.web.ICBCWebViewForPortalTrade);
		assertEquals("netType=66&token=pushbind", ((com.icbc.pojo.MenuEntity) phone.top().getIntent().getSerializableExtra("menu")).getParam());
		phone.js("Native.savePushConfig", "{\"pushSwitch\":\"1\",\"pushBindMobile\":\"13800000001\",\"pushRecordId\":\"R0001\"}");
		phone.js("Native.returnBack");
		phone.click("银行消息");
		phone.click("继续");
		String issued = PushHandlers.bind(com.icbc.push.androidpn.PushSettings.getDeviceIdentifier(phone.app), "13800000001");
		phone.js("Native.savePushConfig", "{\"pushSwitch\":\"1\",\"pushBindMobile\":\"13800000001\",\"pushRecordId\":\"" + issued + "\"}");
		phone.js("Native.returnBack");
		phone.click("银行消息");
		assertTrue(phone.waitFor("left_txt", 5000));
		assertEquals("预留维护", text(phone, "funButton"));
	}

	/** Job 3: a message read and deleted on its page is gone from the list, also after the next sync. */
	@Test
	public void messageDetailDelete() throws Exception {
		Phone phone = messages();
		phone.item("bankmessage_detail_listview", 0);
		phone.click("returnButton");
		assertEquals(phone.app.getResources().getColor(R.color.text_color_default), ((TextView) phone.need("left_txt")).getCurrentTextColor());
		phone.item("bankmessage_detail_listview", 0);
		assertTrue(phone.top() instanceof BankMessageDetailActivity);
		assertEquals("日期：2015-01-13 16:10:00", text(phone, "MsgDate"));
		String content = text(phone, "MsgContent");
		phone.click("delButton");
		phone.click("删除");
		assertTrue(phone.top() instanceof BankMessageListActivity);
		assertEquals(11, new BankMessageDao().countMessages());
		assertNull(phone.find(content));
		phone.click("return_btn");
		phone.click("银行消息");
		phone.waitFor("left_txt", 5000);
		assertEquals(11, new BankMessageDao().countMessages());
		assertNull(phone.find(content));
	}

	/** Job 4: one message deleted by a long press, then two ticked in delete mode. */
	@Test
	public void deleteFromList() throws Exception {
		Phone phone = messages();
		phone.longClick("2015-01-13\n16:10:00");
		phone.click("删除");
		assertEquals(11, new BankMessageDao().countMessages());
		assertTrue(phone.menu("删除信息"));
		phone.item("bankmessage_detail_listview", 0);
		phone.item("bankmessage_detail_listview", 2);
		phone.click("delButton");
		assertNotNull(phone.need("信息删除成功！"));
		phone.click("确定");
		assertEquals(9, new BankMessageDao().countMessages());
		assertEquals("2015-01-11\n08:20:00", text(phone, "right_txt"));
		assertNull(phone.find("2015-01-12\n10:00:00"));
		assertNull(phone.find("2015-01-10\n09:00:00"));
	}

	/** Job 5: 更多... shows the last two messages and goes away. */
	@Test
	public void loadMoreMessages() throws Exception {
		Phone phone = messages();
		phone.scroll("bankmessage_detail_listview", 10);
		phone.click("更多...");
		assertEquals(12, list(phone).getCount());
		phone.scroll("bankmessage_detail_listview", 11);
		assertNotNull(phone.need("2015-01-02\n10:15:00"));
		assertNull(phone.find("更多..."));
	}

	// ---- QR codes ----

	static String today() {
		return DeviceInfo.getDateText(SelectDateType.Today);
	}

	/** The camera sees the code of the text; the bank's answer comes. */
	static void scan(Phone phone, String text) throws Exception {
		phone.run("camera " + qr(text));
		assertTrue(phone.waitFor("share", 5000));
	}

	static Phone scanPage() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("扫一扫");
		return phone;
	}

	/** Job 6: the camera sees a code; its text resolves at the bank and is kept in the history. */
	@Test
	public void qrScanByCamera() throws Exception {
		Phone phone = scanPage();
		phone.run("camera " + qr("bankqr://10001"));
		assertTrue(phone.waitFor("http://www.example.com/promotion", 5000));
		assertTrue(phone.top() instanceof QRCodeInfoActivity);
		assertEquals("bankqr://10001", new QRCodeDao().queryQRCodes(today(), today()).get(0).get("QRCodeInfo"));
	}

	/** Job 7: a picture without a code is refused and the album opens again; a code picture resolves. */
	@Test
	public void qrFromPicture() throws Exception {
		Phone phone = scanPage();
		phone.picture = picture(60, 60, false, ".png");
		phone.click("qrcode_import_btn");
		assertNotNull(phone.need("对不起，您的二维码无法完成解码，请选择其他二维码照片。"));
		phone.picture = qr("bankqr://10002");
		phone.click("确定");
		assertTrue(phone.waitFor("网点查询", 5000));
		assertTrue(phone.top() instanceof QRCodeInfoActivity);
	}

	/** Job 8: a web address that is no bank code goes to the browser if the user wants; a bank activity code opens its page. */
	@Test
	public void resolveQrCode() throws Exception {
		Phone phone = scanPage();
		phone.run("camera " + qr("http://www.example.org/news"));
		phone.waitFor("是", 5000);
		assertTrue(phone.screen().contains("已识别此二维码内容为：http://www.example.org/news，是否继续访问？"));
		phone.click("是");
		Intent browser = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW + " http://www.example.org/news", browser.getAction() + " " + browser.getData());
		phone.run("camera " + qr("bankqr://10004"));
		until(phone, () -> phone.top() instanceof ICBCWebViewToExternal);
		assertTrue(phone.top() instanceof ICBCWebViewToExternal);
		assertEquals("http://www.example.com/activity", phone.top().getIntent().getStringExtra("url"));
	}

	/** Job 9: a bank page asks for a scan; the code picked from the album goes back to the page. */
	@Test
	public void scanForWebPage() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("投资理财");
		phone.click("贵金属");
		phone.js("Native.scanQRCode", "{\"callBackFuncName\":\"onScan\"}");
		assertTrue(phone.top() instanceof QRCodeScanForWebViewActivity);
		phone.picture = qr("PAY:0001?amount=9.90");
		phone.click("qrcode_import_btn");
		assertTrue(phone.top() instanceof ICBCWebViewForPortalTrade);
		assertEquals("javascript:onScan({'scanQRCodeResult':'PAY%3A0001%3Famount%3D9.90'});", ((WebView) phone.need("WebViewCore")).getUrl());
	}

	/** Job 10: the history lists this month's codes, newest first; a row resolves again without a new record. */
	@Test
	public void qrHistoryList() throws Exception {
		Phone phone = scanPage();
		scan(phone, "bankqr://10002");
		phone.back();
		scan(phone, "bankqr://10001");
		phone.back();
		phone.click("qrcode_detail_btn");
		ListView list = (ListView) phone.need("qrcode_detail_listview");
		assertEquals(2, list.getCount());
		assertEquals("快捷链接", ((TextView) list.getChildAt(0).findViewById(R.id.right_txt)).getText().toString());
		assertEquals(today(), ((TextView) list.getChildAt(1).findViewById(R.id.left_txt)).getText().toString());
		phone.item("qrcode_detail_listview", 1);
		assertTrue(phone.waitFor("share", 5000));
		assertNotNull(phone.need("网点查询"));
		assertEquals(2, new QRCodeDao().queryQRCodes(today(), today()).size());
	}

	/** Job 11: a period must be chosen; 今天 lists today's codes. */
	@Test
	public void qrHistoryDateRange() throws Exception {
		Phone phone = scanPage();
		scan(phone, "bankqr://10001");
		phone.back();
		phone.click("qrcode_detail_btn");
		phone.click("more_query_btn");
		phone.click("ok_btn");
		assertEquals("请先选择查询时段", ShadowToast.getTextOfLatestToast());
		phone.click("qrcode_select_type");
		phone.item("select_dialog_listview", 0);
		assertEquals("今天", text(phone, "qrcode_select_type"));
		phone.click("ok_btn");
		assertTrue(phone.top() instanceof QRCodeDetailActivity);
		assertEquals(1, ((ListView) phone.need("qrcode_detail_listview")).getCount());
	}

	/** Job 12: 立即体验 runs the code's menu (branch search); 访问链接 opens the code's link. */
	@Test
	public void qrInfoPage() throws Exception {
		Phone phone = scanPage();
		scan(phone, "bankqr://10002");
		phone.click("立即体验");
		assertTrue(phone.top() instanceof ICBCMapActivity);
		phone.back();
		phone.back();
		scan(phone, "bankqr://10001");
		phone.click("访问链接");
		assertTrue(phone.top() instanceof ICBCWebViewToExternal);
		assertEquals("http://www.example.com/promotion", phone.top().getIntent().getStringExtra("url"));
	}

	/** Job 13: a code shared by SMS and by mail carries the template text with its name; 新浪微博 asks for the account. */
	@Test
	public void shareQrCode() throws Exception {
		Phone phone = scanPage();
		scan(phone, "bankqr://10002");
		phone.click("share");
		phone.click("share_sms_btn");
		Intent sms = phone.outside.get(phone.outside.size() - 1);
		assertEquals("smsto:", sms.getData().toString());
		assertEquals(phone.app.getString(R.string.share_sms_template_trade, "网点查询", AppConfig.getInstance().getServiceNumber()), sms.getStringExtra("sms_body"));
		phone.click("share");
		phone.click("share_email_btn");
		Intent mail = phone.outside.get(phone.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("您好！我用手机银行扫码体验了“网点查询”，方便快捷，推荐您也试试。", mail.getStringExtra(Intent.EXTRA_TEXT));
		phone.click("share");
		phone.click("share_sina_weibo_btn");
		assertEquals("授权 SinaWeibo", ((TextView) phone.need("授权 SinaWeibo")).getText().toString());
	}

	/** Job 21: the code's text and picture go to the user's Weibo timeline. */
	@Test
	public void shareToWeibo() throws Exception {
		Phone phone = scanPage();
		String text = weiboText(phone, "bankqr://10002");
		phone.click("send_btn");
		phone.waitMs(500);
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		String[] post = timeline(phone).get(0).split("\t");
		assertEquals("weibo_user", post[0]);
		assertEquals(text, post[1]);
		assertTrue(text.startsWith("我用手机银行扫码体验了“网点查询”"));
		assertEquals("bankqr://10002", QRCodeImageDecoder.decodeFromFile(phone.app, post[2]));
	}

	/** The scanned code shared to Weibo: the user authorises, and the text to post comes. */
	static String weiboText(Phone phone, String code) throws Exception {
		scan(phone, code);
		phone.click("share");
		phone.click("share_sina_weibo_btn");
		phone.type("edit", "weibo_user");
		phone.click("授权");
		until(phone, () -> phone.find("microblog_content") != null && text(phone, "microblog_content").length() > 0);
		return text(phone, "microblog_content");
	}

	static List<String> timeline(Phone phone) throws Exception {
		return Files.readAllLines(new File(phone.app.getFilesDir(), "sharesdk/SinaWeibo.txt").toPath());
	}

	/** A picture file: white, or random pixels (which compress badly). */
	static File picture(int w, int h, boolean noise, String suffix) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		java.util.Random random = new java.util.Random(1);
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++)
				row[x] = noise ? 0xFF000000 | random.nextInt(0x1000000) : Color.WHITE;
			bitmap.setPixels(row, 0, w, 0, y, w, 1);
		}
		return save(bitmap, suffix);
	}

	// ---- branch map ----

	/** The ORGIDs of the branch markers the map page was given last. */
	static List<String> markers(Phone phone) {
		String url = ((WebView) phone.need("map_view")).getUrl();
		ArrayList<String> ids = new ArrayList<String>();
		if (url.startsWith("javascript:setAndShowNetMaker("))
			for (Object m : JSON.parseArray(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'))))
				ids.add(((JSONObject) m).getString("ORGID"));
		Collections.sort(ids);
		return ids;
	}

	static void assertMarkers(Phone phone, String... ids) {
		until(phone, () -> markers(phone).equals(Arrays.asList(ids)));
		assertEquals(Arrays.asList(ids), markers(phone));
	}

	static Phone branch(Phone phone, String keyword, String orgId) throws Exception {
		phone.click("网点查询");
		phone.type("search_edit", keyword);
		phone.click("search_btn");
		assertMarkers(phone, orgId);
		phone.js("mapObject.openNetDetail", orgId);
		until(phone, () -> phone.top() instanceof ICBCMapDetailActivity);
		assertTrue(phone.top() instanceof ICBCMapDetailActivity);
		return phone;
	}

	/** Job 14: once located, the branches within the radius show; ATMs and keywords search too. */
	@Test
	public void branchSearch() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("网点查询");
		phone.js("mapObject.setMyLocation", "116.3742,39.9131");
		assertMarkers(phone, "0200001");
		((Spinner) phone.need("radius_spinner")).setSelection(1);
		assertMarkers(phone, "0200001", "0200002");
		phone.click("mode_one_radio");
		assertMarkers(phone, "0200101");
		phone.click("mode_zero_radio");
		phone.type("search_edit", "南京东路");
		phone.click("search_btn");
		assertMarkers(phone, "1001001");
		phone.type("search_edit", "无此网点");
		phone.click("search_btn");
		until(phone, () -> "没有搜索到网点信息，请更换关键字再试，谢谢！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("没有搜索到网点信息，请更换关键字再试，谢谢！", ShadowToast.getTextOfLatestToast());
	}

	/** Job 15: a marker's branch with its hours, phones and queues; a phone number goes to the dialer. */
	@Test
	public void branchDetail() throws Exception {
		Phone phone = branch(AppRun.toMain(), "西单", "0200001");
		assertEquals("综合网点", text(phone, "netnode_type"));
		assertEquals("09:00-12:00,13:00-17:00", text(phone, "netnode_pworktime"));
		assertEquals("繁忙", ((TextView) ((ViewGroup) phone.need("arrangenumber_tableview")).getChildAt(2).findViewById(R.id.wait_text)).getText().toString());
		phone.click("010-66000001");
		phone.click("呼叫");
		Intent dial = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_DIAL + " tel:010-66000001", dial.getAction() + " " + dial.getData());
	}

	/** Job 16: a number taken by SMS; the ticket goes to the album; 确定 returns to the branch. */
	@Test
	public void takeQueueNumber() throws Exception {
		Phone phone = branch(AppRun.toMain(), "西单", "0200001");
		String waiting = text(phone, "wait_text");
		phone.click("取号");
		assertTrue(phone.waitFor("busi_name", 5000));
		assertEquals("个人业务", text(phone, "busi_name"));
		phone.type("mobile_num", "1380013800");
		phone.click("submit_btn");
		assertTrue(phone.top() instanceof ArrangeNumberInputActivity);
		phone.type("mobile_num", "13800138000");
		phone.click("submit_btn");
		assertTrue(phone.waitFor("ticket_text", 5000));
		assertTrue(text(phone, "ticket_text").matches("您的排队号码：1\\d{3}，前面还有" + waiting.replace("人", "") + "人"));
		until(phone, () -> ((ImageView) phone.find("image")).getDrawable() != null);
		phone.click("save_btn");
		assertNotNull(phone.need("保存成功！"));
		phone.click("确定");
		phone.click("confirm_btn");
		phone.click("确定");
		assertTrue(phone.top() instanceof ICBCMapDetailActivity);
		assertEquals("示例金融北京西单支行", text(phone, "netnode_name"));
	}

	/** Job 17: a branch that gives numbers only to customers: 取号 leads a logged-out user through login, then a number is taken. */
	@Test
	public void loginThenTakeNumber() throws Exception {
		Phone phone = branch(AppRun.toMain(), "南京东路", "1001001");
		String waiting = text(phone, "wait_text");
		phone.click("取号");
		phone.type("login_id", "13800000001");
		phone.type("login_password", "abc123");
		phone.click("login_btn");
		assertTrue(phone.waitFor("sms_type_text", 5000));
		phone.click("sms_type_text");
		phone.item("select_dialog_listview", 1);
		phone.type("mobile_num", "13800000001");
		phone.click("submit_btn");
		assertTrue(phone.waitFor("ticket_text", 5000));
		assertTrue(text(phone, "ticket_text").endsWith("前面还有" + waiting));
	}

	// ---- contact us ----

	/** Job 18: the service number is dialled, the SMS service written to, the robot asked. */
	@Test
	public void contactUs() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("客户服务");
		boolean floatIcon = IMManager.isFloatIconShown(phone.app);
		phone.click("ImFloatWindowFlag");
		assertEquals(!floatIcon, IMManager.isFloatIconShown(phone.app));
		phone.click("ImFloatWindowFlag");
		assertEquals(floatIcon, IMManager.isFloatIconShown(phone.app));
		phone.click("contact_phone_button");
		phone.click("contact_sms_button");
		Intent dial = phone.outside.get(phone.outside.size() - 2), sms = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_DIAL + " tel:" + phone.app.getString(R.string.contact_phone), dial.getAction() + " " + dial.getData());
		assertEquals("smsto:" + phone.app.getString(R.string.contact_sms), sms.getData().toString());
		phone.type("robot_editText", "怎么开通手机银行");
		assertEquals("还可以输入52个字", text(phone, "robot_editText_number"));
		phone.click("contact_robot_button");
		assertTrue(phone.top() instanceof ICBCWebViewToExternal);
		assertEquals(AppConfig.getInstance().getContactRobotUrl() + "?wapbank=1&title=" + URLEncoder.encode("怎么开通手机银行", "UTF-8"),
				phone.top().getIntent().getStringExtra("url"));
	}

	/** Job 19: the direct bank's page opens its contact page; its branch row opens the branch search. */
	@Test
	public void directBankContact() throws Exception {
		Phone phone = directBank();
		phone.click("理财");
		phone.js("Native.returnDirectBankContact");
		assertTrue(phone.top() instanceof DirectBankContactActivity);
		phone.click("contact_phone_button");
		assertEquals("tel:" + phone.app.getString(R.string.contact_phone), phone.outside.get(phone.outside.size() - 1).getData().toString());
		phone.click("querynet_btn");
		assertTrue(phone.top() instanceof ICBCMapActivity);
	}

	// ---- share ----

	/** Job 20: the switch grants the Weibo account (then the share page opens) and takes it back. */
	@Test
	public void bindUnbindWeibo() throws Exception {
		Phone phone = AppRun.toMain();
		AppRun.login(phone, "13800000001", "abc123");
		phone.back();
		phone.click("安全中心");
		phone.click("更多设置");
		phone.click("微博绑定");
		phone.click("sina_microblog_switch");
		phone.type("edit", "weibo_user");
		phone.click("授权");
		assertTrue(phone.top() instanceof ShareActivity);
		assertEquals("weibo_user", text(phone, "SubTitleText"));
		phone.click("cancel_btn");
		assertTrue(phone.top() instanceof BindMicroBlogActivity);
		assertEquals("1", ((ICBCSelectView) phone.need("sina_microblog_switch")).getStatus());
		phone.click("sina_microblog_switch");
		phone.click("确定");
		assertFalse(ShareSDK.getPlatform(phone.app, SinaWeibo.NAME).isValid());
		assertEquals("0", ((ICBCSelectView) phone.need("sina_microblog_switch")).getStatus());
	}

	/** The page's share data (base64 of GBK JSON). */
	static String shareData(String template, String canEdit) throws Exception {
		String json = "{\"sharePlatform\":[\"SinaWeibo\"],\"shareTextTemplate\":\"" + template + "\",\"shareURLTemplate\":[\"http://127.0.0.1:18080/portal/index?page=act\"],"
				+ "\"sharePicURL\":\"\",\"shareFromType\":\"MobileBank\",\"shareCanEdit\":\"" + canEdit + "\",\"shareDrawGiftFlag\":\"1\","
				+ "\"shareDrawGiftURLParams\":\"dse_operationName=per_DrawOp\",\"shareCustName\":\"张三\",\"shareMobilePhone\":\"13800000001\"}";
		return Base64.getEncoder().encodeToString(json.getBytes("GBK"));
	}

	static Phone sharePage(String template) throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("投资理财");
		phone.click("贵金属");
		phone.js("Native.shareToOtherPlatform", shareData(template, "true"));
		phone.item("select_dialog_listview", 0);
		assertTrue(phone.waitFor("send_btn", 5000));
		return phone;
	}

	/** Job 22: a page's share: the user's words and the page's text with its short link go out; the draw is offered. */
	@Test
	public void shareFromPage() throws Exception {
		Phone phone = sharePage("我在手机银行发现了好活动：%1$L");
		assertEquals("分享到新浪微博", text(phone, "TitleText"));
		String link = ShareSDK.getPlatform(phone.app, SinaWeibo.NAME).getShortLinks(new String[] { "http://127.0.0.1:18080/portal/index?page=act" })[0];
		assertEquals("我在手机银行发现了好活动：" + link, text(phone, "share_static_content"));
		phone.type("share_content", "快来看看");
		phone.click("send_btn");
		phone.type("edit", "weibo_user");
		phone.click("授权");
		assertTrue(phone.waitFor("参加抽奖", 5000));
		assertEquals("weibo_user\t快来看看我在手机银行发现了好活动：" + link + "\t", timeline(phone).get(0));
	}

	// ---- photo upload ----

	/** Job 23: a page asks for a photo; the camera's picture is uploaded. */
	@Test
	public void photoUpload() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("投资理财");
		phone.click("贵金属");
		phone.picture = picture(300, 200, true, ".jpg");
		phone.js("Native.photoUpload", "{\"uploadUrl\":\"http://127.0.0.1:18080/servlet/WAPPhotoUploadServlet\"}");
		phone.click("upload_camera_btn");
		assertTrue(phone.waitFor("上传成功!", 5000));
	}

	/** A TIFF picture, which the phone cannot decode, gets the alert to choose another picture. */
	@Test
	public void tiffPictureIsRefused() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("投资理财");
		phone.click("贵金属");
		phone.picture = File.createTempFile("picture", ".tiff");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "tiff", phone.picture);
		phone.js("Native.photoUpload", "{\"uploadUrl\":\"http://127.0.0.1:18080/servlet/WAPPhotoUploadServlet\"}");
		phone.click("upload_album_btn");
		assertTrue(phone.waitFor("图片大小超限，请重新选择图片上传！", 5000));
	}

	// ---- the rules the jobs rest on ----

	static String day(int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The user picks a date in the date field's picker. */
	static void pickDate(Phone phone, String field, String date) {
		phone.click(field);
		((DatePicker) phone.need("datePicker")).updateDate(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1,
				Integer.parseInt(date.substring(8)));
		phone.click("OK");
	}

	/** The QR history shows 10 records a page, then a row for the rest. */
	@Test
	public void historyPagesByTen() throws Exception {
		for (int i = 1; i <= 12; i++)
			new QRCodeDao().insertQRCode("码" + i, today(), "bankqr://" + i);
		Phone phone = scanPage();
		phone.click("qrcode_detail_btn");
		assertEquals(11, ((ListView) phone.need("qrcode_detail_listview")).getCount());
		assertEquals("码12", text(phone, "right_txt"));
		phone.scroll("qrcode_detail_listview", 10);
		phone.item("qrcode_detail_listview", 10);
		assertEquals(12, ((ListView) phone.need("qrcode_detail_listview")).getCount());
	}

	/** A start before three months ago counts from three months ago, an end after today from today; start after end is refused. */
	@Test
	public void historyRangeIsClamped() throws Exception {
		QRCodeDao store = new QRCodeDao();
		store.insertQRCode("四个月前", day(Calendar.MONTH, -4), "bankqr://1");
		store.insertQRCode("两个月前", day(Calendar.MONTH, -2), "bankqr://2");
		store.insertQRCode("明天", day(Calendar.DATE, 1), "bankqr://3");
		Phone phone = scanPage();
		phone.click("qrcode_detail_btn");
		phone.click("more_query_btn");
		phone.click("qrcode_select_type");
		phone.item("select_dialog_listview", 4);
		pickDate(phone, "qrcode_detail_start_date", day(Calendar.DATE, 2));
		phone.click("ok_btn");
		assertEquals("输入日期有误，起始日期大于截止日期", ShadowToast.getTextOfLatestToast());
		pickDate(phone, "qrcode_detail_start_date", day(Calendar.YEAR, -1));
		pickDate(phone, "qrcode_detail_end_date", day(Calendar.DATE, 10));
		phone.click("ok_btn");
		ListView list = (ListView) phone.need("qrcode_detail_listview");
		assertEquals(1, list.getCount());
		assertEquals("两个月前", text(phone, "right_txt"));
	}

	/** A page's template gets its short links in place of %n$L (a missing one gives nothing); the user may add up to 140 characters in all. */
	@Test
	public void shareTemplateAndLimit() throws Exception {
		Phone phone = sharePage("活动%1$L，详情%1$L%3$L");
		String link = ShareSDK.getPlatform(phone.app, SinaWeibo.NAME).getShortLinks(new String[] { "http://127.0.0.1:18080/portal/index?page=act" })[0];
		String fixed = "活动" + link + "，详情" + link;
		assertEquals(fixed, text(phone, "share_static_content"));
		assertEquals("还可以输入" + (140 - fixed.length()) + "个字", text(phone, "share_content_residue"));
		phone.type("share_content", new String(new char[140]).replace('\0', '好'));
		assertEquals(140 - fixed.length(), text(phone, "share_content").length());
		assertEquals("还可以输入0个字", text(phone, "share_content_residue"));
	}

	/** A Weibo text longer than 140 characters is cut to 140. */
	@Test
	public void weiboTextCutTo140() throws Exception {
		Phone phone = scanPage();
		String text = weiboText(phone, "bankqr://10006");
		assertEquals(140, text.length());
		assertTrue(text.startsWith("我用手机银行扫码体验了“二〇一五年春节期间"));
		phone.click("send_btn");
		until(phone, () -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, timeline(phone).get(0).split("\t")[1]);
	}

	/** A picture over 3 MB is recompressed as JPEG until it fits, then uploaded. */
	@Test
	public void uploadScalesPictureTo3MB() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("投资理财");
		phone.click("贵金属");
		phone.picture = picture(1600, 1600, true, ".jpg");
		assertTrue(phone.picture.length() > 3 * 1024 * 1024);
		phone.js("Native.photoUpload", "{\"uploadUrl\":\"http://127.0.0.1:18080/servlet/WAPPhotoUploadServlet\"}");
		phone.click("upload_album_btn");
		assertTrue(phone.waitFor("上传成功!", 10000));
		File[] sent = new File(Environment.getExternalStorageDirectory(), Constants.pictureDir).listFiles();
		assertEquals(1, sent.length);
		assertTrue(sent[0].getName().matches("Android_\\d+\\.jpg"));
		assertTrue(sent[0].length() <= 3 * 1024 * 1024);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sent[0].getPath(), size);
		assertEquals("image/jpeg 1600", size.outMimeType + " " + size.outWidth);
	}
}
