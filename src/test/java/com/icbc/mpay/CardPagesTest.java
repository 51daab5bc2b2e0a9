package com.icbc.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.icbc.activity.main.MainActivity;
import com.icbc.mpay.util.BlueToothConfig;
import com.icbc.service.ICBCSpecailCardService;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.AppRun;
import phone.Phone;
import stub.card.SimCard;
import stub.card.SpSeService;

/**
 * The e-wallet pages' card jobs from the program's start: the user signs in, opens 电子钱包 →
 * 电子现金 (NFC, audio and Bluetooth readers), SD卡银行 (SD card, TSM) or 投资理财 → SD卡小程序 (the
 * Conformity page), and the page calls Native.* on the simulated card.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPagesTest {
	private static final String BRANCH = "\"areaCode\":\"200\",\"netCode\":\"1\",\"terllerCode\":\"1\"";
	private SimCard card;
	private Phone phone;

	@Before
	public void signIn() throws Exception {
		// what a fresh process starts with
		BlueToothConfig.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		ICBCSpecailCardService.deviceMode = 1;
		card = SimCard.insertNew();
		phone = AppRun.toMain();
		AppRun.login(phone, "13800000001", "abc123");
		if (!(phone.top() instanceof MainActivity))
			phone.back();
	}

	private void open(String... taps) {
		for (String tap : taps)
			phone.click(tap);
	}

	private JSONObject js(String method, String... args) throws Exception {
		return JSON.parseObject((String) phone.js("Native." + method, args));
	}

	private static String amount(long cents) {
		return String.format("%012d", cents);
	}

	private static String sha1(String s) throws Exception {
		return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))));
	}

	/** The issuer's answer to a first step: ARPC (ARC "00") and a PUT DATA script setting tag to value. */
	private static JSONObject second(JSONObject first, String tag, long value) {
		JSONObject step = new JSONObject();
		step.put("step", "second");
		step.put("arpc", SimCard.arpc(first.getString("ARQC")));
		step.put("arpcrc", "00");
		step.put("issuerScript", SimCard.putDataScript(tag, value, first.getString("ATC")));
		return step;
	}

	private void waitUntil(String method, String key, String value) throws Exception {
		for (int i = 0; i < 50 && !value.equals(js(method).getString(key)); i++)
			phone.waitMs(100);
	}

	@Test
	public void cardInfoOfTheSdCard() throws Exception {
		phone.run("sdcard in");
		open("电子钱包", "SD卡银行");
		JSONObject info = js("queryCardInfo", "sd");
		assertEquals(amount(card.balance), info.getString("ECBalance"));
		assertEquals(amount(card.balanceLimit), info.getString("ECBL"));
		assertEquals(amount(card.singleLimit), info.getString("ECSTLimit"));
		assertEquals("6222021234567890123", info.getString("AppAccno"));
		assertEquals("301231", info.getString("ExpirationDate"));
		assertEquals(card.atr(), info.getString("ATR"));
	}

	/** The audio reader is found when it is plugged into the headset socket; the log is filtered to the dates asked. */
	@Test
	public void transactionLogThroughTheAudioReader() throws Exception {
		open("电子钱包", "电子现金");
		assertEquals("false", js("checkInstallDevice").getString("InstallFlag"));
		phone.run("headset in mic");
		waitUntil("checkInstallDevice", "InstallFlag", "true");
		JSONArray log = js("queryCardTradeDetail", "dovila", "{\"startDate\":\"20240301\",\"endDate\":\"20240331\"}").getJSONArray("iDetailList");
		assertEquals(1, log.size());
		assertEquals("240320", log.getJSONObject(0).getString("LogTrxDate"));
		assertEquals(amount(500), log.getJSONObject(0).getString("LogAuthAmt"));
		assertEquals("便利店", log.getJSONObject(0).getString("LogMerchant"));
	}

	/** 圈存 on a card held to the phone: a digest not over the card's values is refused; then the balance grows by the amount. */
	@Test
	public void ecLoadOnAnNfcCard() throws Exception {
		phone.run("nfc on");
		open("电子钱包", "电子现金");
		phone.run("nfc tap");
		long before = card.balance;
		String load = "{\"step\":\"first\",\"authAmt\":\"2000\"}";
		for (boolean right : new boolean[] { false, true }) {
			JSONObject first = js("cardStorage", "nfc", load);
			assertEquals(amount(before), first.getString("ECBalance"));
			JSONObject step = second(first, "9F79", before + 2000);
			step.put("authAmt", "2000");
			step.put("availableAmt", "2000");
			step.put("infoSHA1", sha1(before + "" + (right ? card.balanceLimit : 0) + step.getString("issuerScript")));
			JSONObject done = js("cardStorage", "nfc", step.toJSONString());
			assertEquals(right ? null : "圈存数据异常", done.getString("cardErrorMsg"));
		}
		assertEquals(amount(before + 2000), js("queryCardInfo", "nfc").getString("ECBalance"));
	}

	/** 圈存 where the account has more than the card can still take: the amount asked for fits and is loaded. */
	@Test
	public void ecLoadWhenTheAccountHasMoreThanTheCardTakes() throws Exception {
		phone.run("nfc on");
		open("电子钱包", "电子现金");
		phone.run("nfc tap");
		long before = card.balance;
		JSONObject step = second(js("cardStorage", "nfc", "{\"step\":\"first\",\"authAmt\":\"2000\"}"), "9F79", before + 2000);
		step.put("authAmt", "2000");
		step.put("availableAmt", String.valueOf(card.balanceLimit));
		step.put("infoSHA1", sha1(before + "" + card.balanceLimit + step.getString("issuerScript")));
		assertEquals("true", js("cardStorage", "nfc", step.toJSONString()).getString("SuccessFlag"));
		assertEquals(amount(before + 2000), js("queryCardInfo", "nfc").getString("ECBalance"));
	}

	/** 圈提 from the SD card: a wrong ARPC is refused by the card; then the balance shrinks by the amount. */
	@Test
	public void ecUnloadFromTheSdCard() throws Exception {
		phone.run("sdcard in");
		open("电子钱包", "SD卡银行");
		long before = card.balance;
		for (boolean right : new boolean[] { false, true }) {
			JSONObject first = js("cardFetch", "sd", "{\"step\":\"first\",\"authAmt\":\"3000\"}");
			JSONObject step = second(first, "9F79", before - 3000);
			step.put("authAmt", "3000");
			if (!right)
				step.put("arpc", "0000000000000000");
			step.put("infoSHA1", sha1(before + "" + card.balanceLimit + card.singleLimit + step.getString("issuerScript")));
			JSONObject done = js("cardFetch", "sd", step.toJSONString());
			assertEquals(right ? "true" : "-107", done.getString(right ? "SuccessFlag" : "cardErrorCode"));
		}
		assertEquals(amount(before - 3000), js("queryCardInfo", "sd").getString("ECBalance"));
	}

	/** The reader is picked in the Bluetooth dialog; the balance limit is changed through it. */
	@Test
	public void maintenanceThroughABluetoothReader() throws Exception {
		phone.run("bluetooth on");
		open("电子钱包", "电子现金");
		phone.run("bluetooth device 00:11:22:33:44:66 ICBCBTREADER-VE01");
		phone.item("select_dialog_listview", 0);
		for (int i = 0; i < 50 && !phone.screen().contains("toast 蓝牙连接成功"); i++)
			phone.waitMs(100);
		assertTrue(phone.screen().contains("toast 蓝牙连接成功"));
		JSONObject first = js("cardInfoModify", "dovila", "{\"step\":\"first\"}");
		JSONObject done = js("cardInfoModify", "dovila", second(first, "9F77", 80000).toJSONString());
		assertEquals("true", done.getString("SuccessFlag"));
		assertEquals(amount(80000), js("queryCardInfo", "dovila").getString("ECBL"));
	}

	/** 重新扫描 keeps the reader list open: a reader found afterwards is listed and picked. */
	@Test
	public void readerFoundAfterRescanIsPicked() throws Exception {
		phone.run("bluetooth on");
		open("电子钱包", "电子现金");
		phone.run("bluetooth device 00:11:22:33:44:77 耳机");
		phone.click("重新扫描");
		phone.run("bluetooth device 00:11:22:33:44:66 ICBCBTREADER-VE01");
		phone.click("ICBCBTREADER-VE01");
		for (int i = 0; i < 50 && !phone.screen().contains("toast 蓝牙连接成功"); i++)
			phone.waitMs(100);
		assertTrue(phone.screen().contains("toast 蓝牙连接成功"));
	}

	/** cardActive: the TSM refuses a card number not the card's; for the card's it opens a secure channel and installs the instance, which the card then lists. */
	@Test
	public void activationThroughTheTsm() throws Exception {
		phone.run("sdcard in");
		open("电子钱包", "SD卡银行");
		String instance = "A0000003330101010001020000000002";
		assertEquals("卡片个人化请求失败：卡号或卡片复位应答不符", js("cardActive", "sd", "{" + BRANCH + ",\"CardNo\":\"6222021234567890124\","
				+ "\"Action\":\"1\",\"PAMID\":\"A000000333010101\",\"INSTAID\":\"" + instance + "\"}").getString("cardErrorMsg"));
		JSONObject done = js("cardActive", "sd", "{" + BRANCH + ",\"CardNo\":\"6222021234567890123\","
				+ "\"Action\":\"1\",\"PAMID\":\"A000000333010101\",\"INSTAID\":\"" + instance + "\"}");
		assertEquals("true", done.getString("SuccessFlag"));
		assertEquals("7", app(js("cardAppQuery", "{" + BRANCH + "}"), instance).getString("LifeCycle"));
	}

	private static JSONObject app(JSONObject list, String aid) {
		for (Object app : list.getJSONArray("appList"))
			if (aid.equals(((JSONObject) app).getString("Aid")))
				return (JSONObject) app;
		throw new AssertionError(aid + " not in " + list);
	}

	/** TSM app store: the list of the branch's area, an applet downloaded, and the card's list merged with the server's names. */
	@Test
	public void appStoreDownloadsAnApplet() throws Exception {
		phone.run("sdcard in");
		open("电子钱包", "SD卡银行");
		JSONArray shanghai = js("serverAppQuery", "{\"areaCode\":\"1001\",\"netCode\":\"1\",\"terllerCode\":\"1\"}").getJSONArray("appList");
		assertEquals("[\"地铁卡\"]", JSON.toJSONString(shanghai.stream().map(a -> ((JSONObject) a).getString("Name")).toArray()));
		JSONArray server = js("serverAppQuery", "{" + BRANCH + "}").getJSONArray("appList");
		assertEquals("公交卡", server.getJSONObject(1).getString("Name"));
		assertEquals("true", js("cardAppDownload", "{" + BRANCH + ",\"apppletId\":\"" + server.getJSONObject(1).getString("Appletid") + "\"}").getString("SuccessFlag"));
		assertEquals("公交卡", app(js("cardAppQuery", "{" + BRANCH + "}"), server.getJSONObject(1).getString("Aid")).getString("Name"));
	}

	/** cardAppCommandHandle: each response is returned; a status word the package does not list stops the batch. */
	@Test
	public void batchApdusReportEachResponse() throws Exception {
		phone.run("sdcard in");
		open("电子钱包", "SD卡银行");
		String select = "00A404000BA000000333010101000102";
		String list = "[{\"ISPACKET\":\"true\",\"CONTENT\":\"0002" + entry(select) + entry("80CA9F7900") + "\"},"
				+ "{\"ISPACKET\":\"true\",\"CONTENT\":\"0001" + entry("80CA9F1700") + "\"}]";
		JSONArray out = JSON.parseArray(js("cardAppCommandHandle", "sd", new JSONObject().fluentPut("apduListJson", list).fluentPut("endFlag", "0").toJSONString())
				.getString("resultListJsonString"));
		assertEquals(3, out.size());
		assertEquals("9F7906" + amount(card.balance) + "9000", out.getJSONObject(1).getString("RESP"));
		assertEquals("6A88", out.getJSONObject(2).getString("RESP"));
		assertEquals("1", out.getJSONObject(2).getString("FLAG"));
	}

	/** cardAppCommandHandle with single commands: APDUs on a fresh channel, a reset and a release; after the page ends the channel, the next batch opens a new one. */
	@Test
	public void batchSingleCommandsAndANewChannel() throws Exception {
		phone.run("sdcard in");
		open("电子钱包", "SD卡银行");
		String select = "{\"ISPACKET\":\"false\",\"CONTENT\":\"00A404000BA000000333010101000102\"},{\"ISPACKET\":\"false\",\"CONTENT\":\"80CA9F7900\"}";
		JSONArray out = batch("[" + select + ",{\"ISPACKET\":\"false\",\"CONTENT\":\"RESET\"},{\"ISPACKET\":\"false\",\"CONTENT\":\"RELEASE\"}]");
		assertEquals("9F7906" + amount(card.balance) + "9000", out.getJSONObject(1).getString("RESP"));
		assertEquals("RESET " + card.atr() + " 0", out.getJSONObject(2).getString("APDU") + " " + out.getJSONObject(2).getString("RESP") + " " + out.getJSONObject(2).getString("FLAG"));
		assertEquals("RELEASE", out.getJSONObject(3).getString("APDU"));
		js("cardAppCommandHandle", "sd", "{\"endFlag\":\"1\"}");
		out = batch("[" + select + "]");
		assertEquals("9F7906" + amount(card.balance) + "9000 0", out.getJSONObject(1).getString("RESP") + " " + out.getJSONObject(1).getString("FLAG"));
	}

	private JSONArray batch(String list) throws Exception {
		JSONObject done = js("cardAppCommandHandle", "sd", new JSONObject().fluentPut("apduListJson", list).fluentPut("endFlag", "0").toJSONString());
		return JSON.parseArray(done.getString("resultListJsonString"));
	}

	private static String entry(String apdu) {
		return String.format("%04X", apdu.length() / 2) + apdu + "019000";
	}

	/** With the TSM client installed the SD card is classified as a PBC secure element; its SP service changes the card. */
	@Test
	public void pbcSdCardThroughTheTsmClient() throws Exception {
		phone.run("sdcard in");
		phone.run("install " + Phone.TSM);
		open("电子钱包", "SD卡银行");
		String aid = "A000000333534431303201";
		JSONObject sd = js("PBCSDCardCreateSD", "{\"orgCode\":\"102\",\"msgID\":\"m1\",\"signInfo\":\"" + SpSeService.sign("102", "m1") + "\"}");
		assertEquals(SpSeService.sdAid("102"), sd.getString("dataValue"));
		assertEquals("0000", js("PBCSDCardInstallApp", "{\"orgCode\":\"102\",\"aID\":\"" + aid + "\",\"msgID\":\"m2\",\"signInfo\":\"" + SpSeService.sign("102", "m2", aid) + "\"}").getString("resCode"));
		assertEquals("0001", js("PBCSDCardDeleteApp", "{\"orgCode\":\"102\",\"aID\":\"" + aid + "\",\"msgID\":\"m3\",\"signInfo\":\"BAD\"}").getString("resCode"));
		assertEquals("true", js("PBCSDCardUserAuth", "{\"orgCode\":\"102\",\"msgID\":\"m4\",\"signInfo\":\"" + SpSeService.sign("102", "m4") + "\"}").getString("authFlag"));
		assertTrue(card.apps.containsKey(aid) && card.apps.containsKey(SpSeService.sdAid("102")));
	}

	/** What the pages check before a card job: the SD card or TSM client, the reader, both. */
	@Test
	public void environmentChecks() throws Exception {
		open("电子钱包", "电子现金");
		assertEquals("false", js("checkInstallForConformity").getString("InstallDovilaFlag"));
		phone.run("sdcard in");
		phone.run("headset in mic");
		waitUntil("checkInstallForConformity", "InstallDovilaFlag", "true");
		assertEquals("true", js("checkInstallForConformity").getString("InstallSDFlag"));
		assertEquals("true", js("checkInstallCard").getString("InstallFlag"));
	}

	/** The Conformity page's raw channel to the SD card: reset, APDUs in hex, release. */
	@Test
	public void conformityChannelPassesRawApdus() throws Exception {
		phone.run("sdcard in");
		open("投资理财", "SD卡小程序");
		phone.js("Native.startConformityTransmit", "{\"deviceType\":\"sdcard\"}");
		assertEquals(card.atr(), js("executeConformityTransmit", "{\"msgFlag\":\"2\",\"msgBuf\":\"RESET\"}").getString("result"));
		js("executeConformityTransmit", "{\"msgFlag\":\"1\",\"msgBuf\":\"00A404000BA000000333010101000102\"}");
		assertEquals("9F7906" + amount(card.balance) + "9000", js("executeConformityTransmit", "{\"msgFlag\":\"1\",\"msgBuf\":\"80CA9F7900\"}").getString("result"));
		assertEquals("6D00", js("executeConformityTransmit", "{\"msgFlag\":\"1\",\"msgBuf\":\"80FF000000\"}").getString("result"));
		phone.js("Native.endConformityTransmit");
	}
}
