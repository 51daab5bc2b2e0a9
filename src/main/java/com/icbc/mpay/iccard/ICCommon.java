/*
 * Runs a card transaction in two calls to doConfigTrans. Phase 1 (start) connects the adapter,
 * selects an application, runs GPO, reads the AFL records and get-data values, and then reads the
 * log or generates a cryptogram, depending on the transaction type. Phase 2 (complete) runs the
 * second generate-AC with issuer data and sends the issuer script commands. Card answers build up
 * in one DataService map and terminal values in the terminal map, and dol() draws on both to build
 * command data. complete reuses the adapter, emv, data and terminal left by start, so start must
 * run first on the same object.
 */
package com.icbc.mpay.iccard;

import android.content.Context;

import cn.gov.gallador.se.client.android.bank.service.remote.IServiceForBank;

import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.seadpater.SeCommInfo;
import com.icbc.mpay.seadpater.SeFactory;
import com.icbc.mpay.seadpater.extreader.IExtReaderAdpter;
import com.icbc.mpay.seadpater.pbcse.PBCSdcardUtil;
import com.icbc.mpay.tsmserv.TSMService;
import com.icbc.mpay.util.CommonMethods;
import com.icbc.mpay.util.ExtReaderUtils;
import com.icbc.mpay.util.MPayLog;
import com.icbc.mpay.util.UtilsService;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PBOC 电子现金终端流程：选择应用、GPO、读记录、取数据，按交易类型读交易日志或生成应用密文，
 * 第二阶段以发卡行认证数据完成交易并执行发卡行脚本。结果码 0 为成功
 */
public class ICCommon {
	/**
	 * Application identifiers tried in order by selectApp; the first one that answers 9000 is
	 * kept.
	 */
	private static final String[] AIDS = { "A000000333010101000102", "A000000333010102000102" };

	private SeCommInfo seInfo;
	private IServiceForBank bankService;
	private ISeAdapter adapter;
	private EMVSevice emv;
	private DataService data = new DataService();
	/**
	 * Terminal data element values as hex text keyed by tag. setTerminal and complete write them,
	 * and dol reads them.
	 */
	private Map<Integer, String> terminal = new HashMap<Integer, String>();
	/**
	 * One map per transaction log record, keyed by the tags in the card's log format.
	 */
	private List<Map<Integer, byte[]>> logs = new ArrayList<Map<Integer, byte[]>>();
	private TSMService tsm;
	private String atr;
	/**
	 * Result code of the last doConfigTrans or TransmitMessage; 0 is success and negative codes
	 * map to getErrMsg texts.
	 */
	private int trxRslt;

	public ICCommon(SeCommInfo seInfo) {
		this.seInfo = seInfo;
	}

	public ICCommon(SeCommInfo seInfo, IServiceForBank bankService) {
		this(seInfo);
		this.bankService = bankService;
	}

	public void doConfigTrans(ICTranInfo info, Context context) {
		seInfo.setContext(context);
		doConfigTrans(info);
	}

	public void doConfigTrans(ICTranInfo info) {
		try {
			// Phase 2 runs complete, and any other phase runs start.
			trxRslt = info.m_TrxPhase == 2 ? complete(info) : start(info);
		} catch (Exception e) {
			MPayLog.e("ICCommon", String.valueOf(e));
			// Any exception becomes -199, which has no text in getErrMsg.
			trxRslt = -199;
		}
	}

	private int start(ICTranInfo info) {
		adapter = SeFactory.getSeAdapter(seInfo);
		// An external reader must also initialise successfully; other adapters only need to exist.
		if (adapter == null || (adapter instanceof IExtReaderAdpter && !((IExtReaderAdpter) adapter).initReader())) {
			return -101;
		}
		emv = new EMVSevice(adapter, new MPayLog());
		atr = adapter.cardATR();
		// Card data and logs are reset so that nothing from an earlier transaction carries into
		// this one.
		data = new DataService();
		logs.clear();
		setTerminal(info);
		if (!selectApp()) {
			return -102;
		}
		// For GPO, the card's 9F38 list from the select answer drives dol(), and the result is
		// wrapped as tag 83 with its length. send also merges a 9000 answer into data, which is
		// where 94 comes from.
		ResponseAPDU r = send("80A80000", "83" + tlvLen(dol(data.getTagValue(0x9F38))));
		if (r.sw() != 0x9000) {
			return -103;
		}
		byte[] afl = data.getTagValue(0x94);
		// Each four-byte AFL entry has the SFI in the top five bits of byte 0, then the first and
		// last record numbers; for example, 08 01 03 00 reads records 1 to 3 of SFI 1.
		for (int i = 0; afl != null && i + 3 < afl.length; i += 4) {
			for (int rec = afl[i + 1]; rec <= afl[i + 2]; rec++) {
				if (!parse(emv.readRecord((byte) rec, (byte) ((afl[i] & 0xFF) >> 3)), DataService.CMD_READ_RECORD)) {
					return -104;
				}
			}
		}
		// All five get-data values must answer 9000, or the flow stops with -109.
		for (int tag : new int[] { 0x9F79, 0x9F77, 0x9F78, 0x9F6D, 0x9F36 }) {
			if (!parse(emv.getData((short) tag), 0)) {
				return -109;
			}
		}
		// Type 22 only reads the log, and types 23 to 25 request a cryptogram built from the
		// card's 8C list. Any other type ends after reading.
		if (info.m_TrxType == 22) {
			return readLog() ? 0 : -105;
		}
		if (info.m_TrxType >= 23 && info.m_TrxType <= 25) {
			r = send("80AE8000", dol(data.getTagValue(0x8C)));
			// Success needs both a 9000 answer and a 9F26 value parsed from that answer.
			return r.sw() == 0x9000 && data.getTagValue(0x9F26) != null ? 0 : -106;
		}
		return 0;
	}

	private int complete(ICTranInfo info) {
		String arc = info.m_ARPC_RC == null ? "" : info.m_ARPC_RC;
		// A four-hex-digit response code is used as it is; any other text is hex-encoded from its
		// bytes, so "00" becomes 3030.
		terminal.put(0x8A, arc.matches("[0-9A-Fa-f]{4}") ? arc : CommonMethods.bytesToHexString(arc.getBytes()));
		terminal.put(0x91, info.m_ARPC + terminal.get(0x8A));
		// The CDOL2 list comes from the caller as hex, not from the card data.
		ResponseAPDU r = send("80AE4000", dol(CommonMethods.str2Bcd(info.m_cdol2)));
		byte[] cid = data.getTagValue(0x9F27);
		// The top two bits of the first 9F27 byte must equal 01 (0x40) for the transaction to
		// succeed.
		if (r.sw() != 0x9000 || cid == null || (cid[0] & 0xC0) != 0x40) {
			return -107;
		}
		List<byte[]> cmds = new ArrayList<byte[]>();
		byte[] rsc = CommonMethods.str2Bcd(info.m_IssueRsc == null ? "" : info.m_IssueRsc);
		if (rsc == null || !commands(rsc, 0, rsc.length, cmds)) {
			return -108;
		}
		// Script commands run in order, and the first answer other than 9000 stops the rest with
		// -108.
		for (byte[] cmd : cmds) {
			if (new ResponseAPDU(emv.transmit(CommonMethods.bytesToHexString(cmd))).sw() != 0x9000) {
				return -108;
			}
		}
		return 0;
	}

	/** 取出发卡行脚本模板（71/72）中按顺序排列的 86 指令；格式错误时返回 false */
	private static boolean commands(byte[] buf, int pos, int end, List<byte[]> out) {
		while (pos < end) {
			int tag = buf[pos++] & 0xFF;
			if ((tag & 0x1F) == 0x1F && pos < end) {
				tag = (tag << 8) | (buf[pos++] & 0xFF);
			}
			// -1 marks a missing length byte, which then fails the bounds check below.
			int len = pos < end ? buf[pos++] & 0xFF : -1;
			// Only the extended form 81 with one following byte is accepted; 0x80 and the longer
			// forms fail.
			if (len == 0x81 && pos < end) {
				len = buf[pos++] & 0xFF;
			} else if (len >= 0x80) {
				return false;
			}
			if (len < 0 || pos + len > end) {
				return false;
			}
			// Templates 71 and 72 are searched recursively, so 86 commands inside them are
			// collected in order; other tags are skipped.
			if ((tag == 0x71 || tag == 0x72) && !commands(buf, pos, pos + len, out)) {
				return false;
			}
			if (tag == 0x86) {
				out.add(Arrays.copyOfRange(buf, pos, pos + len));
			}
			pos += len;
		}
		return true;
	}

	private boolean selectApp() {
		for (String aid : AIDS) {
			// parse returns true only for a 9000 answer, and in that case it has already merged
			// the answer's tags into data.
			if (parse(emv.select(CommonMethods.str2Bcd(aid)), DataService.CMD_SELECT)) {
				return true;
			}
		}
		return false;
	}

	private boolean readLog() {
		// Byte 0 of 9F4D is passed to readRecord as the SFI, and byte 1 bounds the record loop.
		byte[] entry = data.getTagValue(0x9F4D);
		ResponseAPDU fmt = new ResponseAPDU(emv.getData((short) 0x9F4F));
		if (entry == null || fmt.sw() != 0x9000) {
			return false;
		}
		DataService f = new DataService();
		// The format answer is parsed flat, without its status word, to get the 9F4F list of tag
		// and length pairs.
		f.parseTLV(fmt.getBuffer(), fmt.getLength() - 2, 0, true, false);
		byte[] dol = f.getTagValue(0x9F4F);
		for (int rec = 1; rec <= (entry[1] & 0xFF); rec++) {
			ResponseAPDU r = new ResponseAPDU(emv.readRecord((byte) rec, entry[0]));
			if (r.sw() != 0x9000) {
				// A failing record ends the loop, but the result is still success with the records
				// read so far.
				break;
			}
			Map<Integer, byte[]> log = new HashMap<Integer, byte[]>();
			byte[] rec0 = r.data();
			int off = 0;
			for (int[] tl : dolItems(dol)) {
				byte[] v = new byte[tl[1]];
				// Each field takes the next tl[1] bytes of the record; when the record is short,
				// the missing tail of the field stays zero.
				System.arraycopy(rec0, off, v, 0, Math.min(tl[1], Math.max(0, rec0.length - off)));
				log.put(tl[0], v);
				off += tl[1];
			}
			logs.add(log);
		}
		return true;
	}

	private void setTerminal(ICTranInfo info) {
		terminal.clear();
		terminal.put(0x9F02, info.m_AuthAmt);
		terminal.put(0x9F03, info.m_OtherAmt);
		terminal.put(0x9F1A, "0156");
		terminal.put(0x5F2A, "0156");
		terminal.put(0x9A, info.m_TrxDate);
		terminal.put(0x9F21, info.m_TrxTime);
		terminal.put(0x9C, info.m_TrxType == 23 ? "60" : info.m_TrxType == 24 ? "62" : "31");
		// The caller's 9F37 is used when given; otherwise a value from genUnpredictableNumber is
		// joined into text.
		terminal.put(0x9F37, info.m_RandomNum != null ? info.m_RandomNum
				: UtilsService.convertArraytoString(UtilsService.genUnpredictableNumber(4), ""));
		terminal.put(0x9F7A, "01");
		terminal.put(0x9F66, "46000000");
		terminal.put(0x95, "0000000000");
	}

	/** 按数据对象列表组装终端数据，无值的项补零 */
	private String dol(byte[] dol) {
		StringBuilder sb = new StringBuilder();
		for (int[] tl : dolItems(dol)) {
			String v = terminal.get(tl[0]);
			// A missing value, or one of the wrong length, becomes zeros of the item's length;
			// length 6 gives twelve 0 digits.
			if (v == null || v.length() != tl[1] * 2) {
				v = String.format("%0" + tl[1] * 2 + "d", 0);
			}
			sb.append(v);
		}
		return sb.toString();
	}

	private static List<int[]> dolItems(byte[] dol) {
		List<int[]> items = new ArrayList<int[]>();
		// Walks tag and length pairs with one- or two-byte tags and a single length byte; a final
		// tag without a length is dropped.
		for (int pos = 0; dol != null && pos < dol.length;) {
			int tag = dol[pos++] & 0xFF;
			if ((tag & 0x1F) == 0x1F && pos < dol.length) {
				tag = (tag << 8) | (dol[pos++] & 0xFF);
			}
			if (pos < dol.length) {
				items.add(new int[] { tag, dol[pos++] & 0xFF });
			}
		}
		return items;
	}

	private ResponseAPDU send(String header, String body) {
		// Adds Lc from the body's byte count and a 00 Le, then merges a 9000 answer into data
		// before returning it.
		byte[] resp = emv.transmit(header + EMVSevice.lc(CommonMethods.str2Bcd(body)) + body + "00");
		parse(resp, 0);
		return new ResponseAPDU(resp);
	}

	private static String tlvLen(String hex) {
		return EMVSevice.lc(CommonMethods.str2Bcd(hex)) + hex;
	}

	private boolean parse(byte[] resp, int cmd) {
		ResponseAPDU r = new ResponseAPDU(resp);
		if (r.sw() != 0x9000) {
			return false;
		}
		// Length minus two leaves out the status word. Data is merged without a reset, so tags
		// from select, GPO and the records build up together.
		data.parseTLV(r.getBuffer(), r.getLength() - 2, cmd, false, true);
		return true;
	}

	private String hex(int tag) {
		byte[] v = data.getTagValue(tag);
		// An absent tag gives empty text rather than null.
		return v == null ? "" : CommonMethods.bytesToHexString(v);
	}

	private String[] logField(int tag) {
		String[] out = new String[logs.size()];
		for (int i = 0; i < out.length; i++) {
			byte[] v = logs.get(i).get(tag);
			// 9F4E is decoded as GBK text with NUL bytes shown as spaces; every other field
			// becomes hex.
			out[i] = v == null ? "" : tag == 0x9F4E ? new String(v, Charset.forName("GBK")).replace('\0', ' ')
					: CommonMethods.bytesToHexString(v);
		}
		return out;
	}

	public int getTrxRslt() {
		return trxRslt;
	}

	public String getErrMsg(int code) {
		switch (code) {
		case -101:
			return "未检测到卡片或读卡设备";
		case -102:
			return "选择卡片应用失败";
		case -103:
			return "获取处理选项失败";
		case -104:
			return "读取应用记录失败";
		case -105:
			return "读取交易日志失败";
		case -106:
			return "生成应用密文失败";
		case -107:
			return "发卡行认证失败";
		case -108:
			return "发卡行脚本执行失败";
		case -109:
			return "读取电子现金数据失败";
		default:
			return "";
		}
	}

	public String getStrPanSeqNo() {
		return hex(0x5F34);
	}

	public String getStrAppAccno() {
		return hex(0x5A);
	}

	public String getStrECBalance() {
		return hex(0x9F79);
	}

	public String getStrECBL() {
		return hex(0x9F77);
	}

	public String getStrECSTLimit() {
		return hex(0x9F78);
	}

	public String getStrECRT() {
		return hex(0x9F6D);
	}

	public String getStrARQC() {
		return hex(0x9F26);
	}

	public String getStrATC() {
		return hex(0x9F36);
	}

	/** 发卡行应用数据中的卡片验证结果（长度字节及3字节CVR） */
	public String getStrCVR() {
		String iad = hex(0x9F10);
		// Skips the first three bytes (six hex digits) and returns the next four bytes, so at
		// least seven bytes are needed.
		return iad.length() >= 14 ? iad.substring(6, 14) : "";
	}

	public String getStrTVR() {
		// Comes from the terminal map, where only setTerminal writes 95.
		return terminal.get(0x95);
	}

	public String getStrAIP() {
		return hex(0x82);
	}

	public String getStrExpirationDate() {
		return hex(0x5F24);
	}

	public String getStrCdol2() {
		return hex(0x8D);
	}

	/** 卡片应用标签 */
	public String getCardLogo() {
		byte[] label = data.getTagValue(0x50);
		return label == null ? "" : new String(label);
	}

	public String getAtr() {
		return atr;
	}

	public int getLogNum() {
		return logs.size();
	}

	public String[] getStrLogTrxDate() {
		return logField(0x9A);
	}

	public String[] getStrLogATC() {
		return logField(0x9F36);
	}

	public String[] getStrLogAuthAmt() {
		return logField(0x9F02);
	}

	public String[] getStrLogCounCode() {
		return logField(0x9F1A);
	}

	public String[] getStrLogTrxType() {
		return logField(0x9C);
	}

	public String[] getStrLogMerchant() {
		return logField(0x9F4E);
	}

	public String[] getStrLogTrxCurr() {
		return logField(0x5F2A);
	}

	public String[] getStrLogTrxTime() {
		return logField(0x9F21);
	}

	public String[] getStrLogOtherAmt() {
		return logField(0x9F03);
	}

	public void EndICService() {
		if (adapter != null) {
			// adapter is cleared after closing, so a repeat call skips it; tsm stays set and is
			// ended again on each call.
			adapter.closeCard();
			adapter = null;
		}
		if (tsm != null) {
			tsm.EndTSMService();
		}
	}

	/** 透传通道：flag 1 为十六进制指令，2 为 RESET / WARMRESET / RELEASE */
	public String TransmitMessage(String flag, String msg) {
		if (tsm == null) {
			// The TSMService is created on the first call and reused by later ones.
			tsm = new TSMService(seInfo);
		}
		// Flag 1 converts the hex text to bytes; any other flag sends the text's bytes in the
		// platform charset.
		String resp = tsm.TransmitMessage(flag, "1".equals(flag) ? CommonMethods.str2Bcd(msg) : msg.getBytes());
		// trxRslt is overwritten here, so afterwards it reflects this call and not an earlier
		// transaction.
		trxRslt = tsm.getTrxRslt();
		return resp;
	}

	public void initAudio(Context context) {
		ExtReaderUtils.initAudioExtReader(context, ExtReaderUtils.getCurrentExtReaderType(context));
	}

	public int getSeTypeStat() {
		// Each call builds a new PBCSdcardUtil from the bank service and the SD path.
		return new PBCSdcardUtil(bankService, seInfo.getSDPath()).checkCardType();
	}

	public boolean isThisPbcAid(String aid) {
		return new PBCSdcardUtil(bankService, seInfo.getSDPath()).isThisAID(aid);
	}
}
