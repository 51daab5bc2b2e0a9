package com.icbc.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.icbc.mpay.iccard.ICCommon;
import com.icbc.mpay.iccard.ICTranInfo;
import com.icbc.mpay.seadpater.SeCommInfo;
import com.icbc.mpay.seadpater.pbcse.PBCSdcardUtil;
import com.icbc.mpay.tsmserv.ComnTradeInfo;
import com.icbc.mpay.tsmserv.MPersoTradeInfo;
import com.icbc.mpay.tsmserv.TSMService;
import com.icbc.mpay.util.CommonMethods;
import com.icbc.mpay.util.ExtReaderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.bank.TsmHandlers;
import stub.card.BankSeService;
import stub.card.SimCard;
import stub.card.SpSeService;

/**
 * The card jobs driven as ICBCSpecailCardService drives them, on the simulated card behind the
 * SD-card connector file (TY adapter; the EP and GD native libraries are absent here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardJobsTest {
	@Rule
	public TemporaryFolder sd = new TemporaryFolder();
	private Application app;
	private SimCard card;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		card = SimCard.insertNew();
		new File(sd.getRoot(), "MPAYSSD0.sys").createNewFile();
	}

	private SeCommInfo se(int type) {
		SeCommInfo se = new SeCommInfo();
		se.setSeType(type);
		se.setSDPath(sd.getRoot().getPath());
		return se;
	}

	private static ICTranInfo trx(int type, String amount) {
		ICTranInfo t = new ICTranInfo();
		t.m_TrxType = type;
		t.m_TrxPhase = 1;
		t.m_TrxDate = "240401";
		t.m_TrxTime = "120000";
		t.m_AuthAmt = amount;
		t.m_RandomNum = "1A2B3C4D";
		return t;
	}

	private ICCommon run(SeCommInfo se, ICTranInfo t) {
		ICCommon ic = new ICCommon(se);
		ic.doConfigTrans(t, app);
		assertEquals(ic.getErrMsg(ic.getTrxRslt()), 0, ic.getTrxRslt());
		return ic;
	}

	@Test
	public void cardInfoIsReadThroughTheSdCard() {
		ICCommon ic = run(se(1), trx(29, "000000000000"));
		assertEquals("6222021234567890123", ic.getStrAppAccno().replaceAll("[A-Za-z]+", ""));
		assertEquals("01", ic.getStrPanSeqNo());
		assertEquals("000000010000", ic.getStrECBalance());
		assertEquals("000000100000", ic.getStrECBL());
		assertEquals("301231", ic.getStrExpirationDate());
		assertEquals("PBOC", ic.getCardLogo());
		ic.EndICService();
	}

	@Test
	public void transactionLogIsDecodedNewestFirst() {
		ICCommon ic = run(se(1), trx(22, "000000000000"));
		assertEquals(2, ic.getLogNum());
		assertEquals("240320", ic.getStrLogTrxDate()[0]);
		assertEquals("000000000500", ic.getStrLogAuthAmt()[0]);
		assertEquals("便利店", ic.getStrLogMerchant()[0].trim());
		assertEquals("0156", ic.getStrLogTrxCurr()[1]);
		ic.EndICService();
	}

	/** 圈存: ARQC, issuer ARPC and PUT DATA script; the balance afterwards is the old one plus the amount. */
	@Test
	public void loadAddsTheAmountToTheBalance() {
		ICTranInfo t = trx(23, "000000002000");
		ICCommon ic = run(se(1), t);
		long before = Long.parseLong(ic.getStrECBalance());
		secondStep(ic, t, SimCard.arpc(ic.getStrARQC()), SimCard.putDataScript("9F79", before + 2000, ic.getStrATC()));
		assertEquals(0, ic.getTrxRslt());
		ic.EndICService();
		ICCommon after = run(se(1), trx(29, "000000000000"));
		assertEquals(before + 2000, Long.parseLong(after.getStrECBalance()));
		after.EndICService();
		ICCommon log = run(se(1), trx(22, "000000000000"));
		assertEquals("000000002000", log.getStrLogAuthAmt()[0]);
		assertEquals("60", log.getStrLogTrxType()[0]);
	}

	@Test
	public void wrongArpcOrScriptMacIsRefusedAndLeavesTheBalance() {
		ICTranInfo t = trx(23, "000000002000");
		ICCommon ic = run(se(1), t);
		secondStep(ic, t, "0000000000000000", SimCard.putDataScript("9F79", 99999, ic.getStrATC()));
		assertEquals(-107, ic.getTrxRslt());
		ic.EndICService();
		t = trx(25, "000000000000");
		ic = run(se(1), t);
		String script = SimCard.putDataScript("9F77", 90000, ic.getStrATC());
		secondStep(ic, t, SimCard.arpc(ic.getStrARQC()), script.replace("000000090000", "000000099999"));
		assertEquals(-108, ic.getTrxRslt());
		ic.EndICService();
		assertEquals(10000, card.balance);
		assertEquals(100000, card.balanceLimit);
	}

	private static void secondStep(ICCommon ic, ICTranInfo t, String arpc, String script) {
		t.m_TrxPhase = 2;
		t.m_ARPC_RC = "00";
		t.m_ARPC = arpc;
		t.m_IssueRsc = script;
		t.m_cdol2 = ic.getStrCdol2();
		ic.doConfigTrans(t);
	}

	@Test
	public void conformityChannelPassesRawApdus() {
		ICCommon ic = new ICCommon(se(1));
		assertEquals(card.atr(), ic.TransmitMessage("2", "RESET"));
		ic.TransmitMessage("1", "00A40400" + "0B" + "A000000333010101000102");
		assertEquals("9F7906000000010000" + "9000", ic.TransmitMessage("1", "80CA9F7900"));
		assertEquals("6D00", ic.TransmitMessage("1", "80FF000000"));
		assertNull(ic.TransmitMessage("2", "RELEASE"));
		assertEquals(0, ic.getTrxRslt());
	}

	/** cardAppCommandHandle: packages run with a warm reset before each SELECT; a status word not listed stops. */
	@Test
	public void batchApdusReportEachResponse() {
		TSMService tsm = new TSMService(se(1));
		String select = "00A404000BA000000333010101000102";
		ArrayList<HashMap<String, String>> in = new ArrayList<HashMap<String, String>>();
		in.add(item("true", "0002" + entry(select, "9000") + entry("80CA9F7900", "9000")));
		in.add(item("true", "0001" + entry("80CA9F1700", "9000")));
		List<HashMap<String, String>> out = tsm.TransmitMultiMessage(in);
		assertEquals(3, out.size());
		assertEquals("0", out.get(1).get("FLAG"));
		assertEquals("9F7906000000010000" + "9000", out.get(1).get("RESP"));
		assertEquals("1", out.get(2).get("FLAG"));
		assertEquals("6A88", out.get(2).get("RESP"));
		tsm.EndTSMService();
	}

	private static HashMap<String, String> item(String packet, String content) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("ISPACKET", packet);
		m.put("CONTENT", content);
		return m;
	}

	private static String entry(String apdu, String sw) {
		return String.format("%04X", apdu.length() / 2) + apdu + "01" + sw;
	}

	/** TSM app store: card-content authentication, card app list, applet download (airpay1 / airpay2). */
	@Test
	public void tsmListsCardAppsAndDownloadsAnApplet() throws Exception {
		TSMService tsm = new TSMService(se(1));
		assertTrue(tsm.initCardUpdate());
		assertEquals(1, tsm.getMpaySecElmt().getSeLifeCycle());
		ComnTradeInfo info = new ComnTradeInfo("00200", "00001", "00001");
		info.setTransCode(1);
		info.setLifeCycle("1");
		info.setRandNum(CommonMethods.bytesToHexString(tsm.getRandomNum()));
		info.setApduResp(tsm.getIntialUpdateReturn());
		info.writeAppQueryXml();
		info.parseAppQueryXML(post("airpay1", null, "xmlString=" + info.getTsmPostXml()));
		assertEquals("0", info.getTransOk());
		assertTrue(tsm.doGetCardContent(info.getApduPacket()));
		assertEquals(SimCard.PBOC, tsm.getStrCardAppList());
		info.setTransCode(0);
		info.setAidList(tsm.getStrCardAppList());
		info.writeAppQueryXml();
		info.parseAppQueryXML(post("airpay1", null, "xmlString=" + info.getTsmPostXml()));
		assertEquals("电子现金", info.getAppList().get(0).getName());
		info.setApppletId("1002");
		info.setIndex("1");
		info.writeAppLoadXml();
		info.parseAppLoadXML(post("airpay2", null, "xmlString=" + info.getTsmPostXml()));
		assertTrue(tsm.loadAppPackage(info.getAppduList()));
		assertTrue(card.apps.containsKey("A0000003330101010001020000000101"));
		info.setIndex("21");
		info.writeAppLoadXml();
		info.parseAppLoadXML(post("airpay2", null, "xmlString=" + info.getTsmPostXml()));
		assertEquals("100", info.getTransOk());
		// an EXTERNAL AUTHENTICATE from another session is refused by the card
		assertTrue(tsm.initCardUpdate());
		assertFalse(tsm.doGetCardContent(entry("8482000010" + "00".repeat(16), "9000") + entry("80F24000024F0000", "9000")));
		assertEquals(-304, tsm.getTrxRslt());
		tsm.EndTSMService();
	}

	/** cardActive: perso request, then command packages until ApduFlag E (airpay3). */
	@Test
	public void personalisationInstallsTheInstance() throws Exception {
		TSMService tsm = new TSMService(se(1));
		MPersoTradeInfo perso = new MPersoTradeInfo("00200", "00001", "00001");
		perso.setCardNo("6222021234567890123");
		perso.setResetAns(tsm.TransmitMessage("2", "RESET".getBytes()));
		assertTrue(tsm.initCardUpdate());
		perso.writePersoReqXml();
		perso.parseMPersoXML(post("airpay3", "persoreq", perso.getTsmPostXml()));
		assertEquals("0", perso.getTransOk());
		perso.setFlag("0");
		perso.setApdu("");
		perso.setResp("");
		perso.setPamid("A000000333010101");
		perso.setInstanceId("A0000003330101010001020000000002");
		perso.writeCmdReqXml();
		for (int i = 0; i < 5; i++) {
			perso.parseMPersoXML(post("airpay3", "cmdreq", perso.getTsmPostXml()));
			assertEquals(perso.getErrMsg(), "0", perso.getTransOk());
			if ("E".equals(perso.getApduFlag())) {
				break;
			}
			perso.setResp(tsm.TransmitMessage("5", CommonMethods.str2Bcd(perso.getApdu().substring(4))));
			perso.writeCmdReqXml();
		}
		assertEquals("E", perso.getApduFlag());
		assertEquals(0x07, card.apps.get("A0000003330101010001020000000002")[0]);
		tsm.EndTSMService();
	}

	private static String post(String type, String opType, String param) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("type", type);
		form.put("opType", opType);
		form.put("param", param);
		return TsmHandlers.reply(form);
	}

	/** The TSM client's SP service: create the security domain, install and delete an app, user auth. */
	@Test
	public void pbcSdCardServicesChangeTheCard() {
		SeCommInfo se = se(1);
		se.setiServiceForSP(new SpSeService());
		TSMService tsm = new TSMService(se);
		String aid = "A0000003335344313032" + "01";
		assertEquals("0000", tsm.createSD("102", "m1", SpSeService.sign("102", "m1")).get("resCode"));
		assertEquals("0000", tsm.installApp("102", aid, "m2", SpSeService.sign("102", "m2", aid)).get("resCode"));
		assertTrue(card.apps.containsKey(aid));
		assertEquals("0001", tsm.deleteApp("102", aid, "m3", "BAD").get("resCode"));
		assertEquals("0000", tsm.deleteApp("102", aid, "m3", SpSeService.sign("102", "m3", aid)).get("resCode"));
		assertFalse(card.apps.containsKey(aid));
		assertTrue(tsm.userAuth("102", "m4", SpSeService.sign("102", "m4")));
		assertFalse(tsm.userAuth("102", "m4", SpSeService.sign("103", "m4")));
	}

	/** A PBC secure element (TSM client bank service) is classified and serves the e-cash jobs. */
	@Test
	public void pbcSecureElementIsClassifiedAndServesCardInfo() {
		BankSeService bank = new BankSeService();
		assertEquals(1, new PBCSdcardUtil(bank, "").checkCardType());
		assertTrue(new PBCSdcardUtil(bank, "").isThisAID(SimCard.PBOC));
		assertEquals(6, new PBCSdcardUtil(null, "").checkCardType());
		SeCommInfo se = se(1);
		se.setiServiceForBank(bank);
		ICCommon ic = run(se, trx(29, "000000000000"));
		assertEquals("000000010000", ic.getStrECBalance());
		ic.EndICService();
	}

	/** The audio-jack reader is found once a headset with microphone is plugged, and reads the card. */
	@Test
	public void audioReaderReadsTheCard() {
		SeCommInfo se = se(3);
		ExtReaderUtils.initAudioExtReader(app, 1);
		assertNull(ExtReaderUtils.getExtReaderAdapter());
		app.sendStickyBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1).putExtra("microphone", 1));
		ExtReaderUtils.initAudioExtReader(app, 1);
		assertEquals(ExtReaderUtils.TY_READER, ExtReaderUtils.getCurrentExtReaderType(app));
		ICCommon ic = run(se, trx(29, "000000000000"));
		assertEquals("6222021234567890123F", ic.getStrAppAccno().toUpperCase());
		ic.EndICService();
	}
}
