/*
 * Drives a secure element through the adapter that SeFactory returns. It connects and reads the
 * ATR, runs an EMV-style setup (select, GET DATA, Initialize Update), sends single APDUs or
 * unpacked command packages, and checks each status word against the codes the package allows.
 * TransmitMessage and parseApdu share one dispatch: the text payloads RESET, WARMRESET and RELEASE
 * close and reopen the connection, and a tag picks single-command or package mode.
 * TransmitMultiMessage feeds parseApdu and collects one result map per command. Outcomes are kept
 * in trxRslt and errMesg for the caller to read afterwards, and initCardUpdate must run before
 * selectApp or getStrExpirationDate because only it creates EmvObj.
 */
package com.icbc.mpay.tsmserv;

import cn.gov.gallador.sp.ipc.SpService;

import com.icbc.mpay.iccard.APDUPackage;
import com.icbc.mpay.iccard.CommandAPDU;
import com.icbc.mpay.iccard.DataService;
import com.icbc.mpay.iccard.EMVSevice;
import com.icbc.mpay.iccard.ResponseAPDU;
import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.seadpater.SeCommInfo;
import com.icbc.mpay.seadpater.SeFactory;
import com.icbc.mpay.seadpater.sd.PBCSdCardAdapter;
import com.icbc.mpay.util.CommonMethods;
import com.icbc.mpay.util.MPayLog;
import com.icbc.mpay.util.UtilsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance holds the state of one card session; methods read and overwrite the shared fields
 * m_SeOper, respApdu, trxRslt and errMesg, so each call's outcome must be read before the next
 * call.
 */
public class TSMService {

	/**
	 * SE参数
	 */

	private SeCommInfo m_SeInst = null; // SE信息实例
	/**
	 * Replaced on every initConectionNew call; null until the first connect.
	 */
	private ISeAdapter m_SeOper; // SE操作适配实例

	private String errMesg; // 错误消息
	/**
	 * Taken from m_SeInst in the constructor; userAuth, installApp, createSD and deleteApp only
	 * forward to it.
	 */
	private SpService iServiceForSP; // 与SP通讯接口实例

	/**
	 * 0 means success; the failure values set here are -1, -104, -105, -302, -303 and -304.
	 */
	private int trxRslt; // trx执行结果情况

	/**
	 * Holds the main security domain entry plus the lifecycle and free-space values that
	 * initCardUpdate fills in.
	 */
	private SecElement mpaySecElmt; // 终端安全元素

	/**
	 * 交易参数
	 */
	private ComnTradeInfo m_ComTradeInfo; // 交易信息实例
	/**
	 * Set by isGetCardAtr from the ATR hex string and cleared at the start of each reconnect.
	 */
	private byte[] byteAtr; // ATR
	/**
	 * Eight random bytes made in initCardUpdate and sent with Initialize Update.
	 */
	private byte[] randomNum;
	/**
	 * Reused across initCardUpdate and doGetCardContent, so it holds only the latest response.
	 */
	private ResponseAPDU respApdu;
	/**
	 * Hex string of the Initialize Update response data, set only when that command returns 9000.
	 */
	private String intialUpdateReturn;

	/**
	 * Set only from the adapter's isCardConnected; EndTSMService closes the card only while it is
	 * true.
	 */
	private boolean isActiveService; // 服务最后实例化时连线状态
	private StringBuffer latestErrorMessage; // 最新一次的错误内容

	/**
	 * Created only in initCardUpdate.
	 */
	private EMVSevice EmvObj;

	/**
	 * Filled by appSelect when it parses a SELECT response; getAID uses its own local instance.
	 */
	private DataService DataObj = new DataService();
	/**
	 * 卡片APP列表
	 */
	private List<AppInfo> cardAppList = null;

	/**
	 * LOG
	 */
	private MPayLog log;
	private static String logTag = "TSMService";

	/**
	 * Only records the SE info and sets up the main security domain entry; no connection is opened
	 * here, and mseInfo must not be null because its SP service is read at once.
	 */
	public TSMService(SeCommInfo mseInfo) {
		this.m_SeInst = mseInfo;
		log = new MPayLog();
		latestErrorMessage = new StringBuffer();
		m_ComTradeInfo = null;

		mpaySecElmt = new SecElement();

		AppInfo cardHolder = new AppInfo();
		cardHolder.setAid("A000000003000000");
		cardHolder.setName("卡片主控安全域");
		mpaySecElmt.setCardMange(cardHolder);
		iServiceForSP = this.m_SeInst.getiServiceForSP();
	}

	/**
	 * @param AID
	 *            Return: -1 通讯失败 -2 卡片选择应用失败 0 选择成功 1 返回6283
	 */
	private int appSelect(byte[] AID) {

		// Stays 1 when the card answers 6283, so the caller sees a warning rather than a failure.
		int result = 1;
		byte[] recvApdu;
		recvApdu = EmvObj.select(AID);

		if (recvApdu == null) {
			result = -1;
		} else {
			// 获取返回的信息中的状态字
			int recvlen = recvApdu.length;
			// The last two bytes of the response are the status word; the method assumes the
			// response has at least two bytes.
			byte sw1 = recvApdu[recvlen - 2];
			byte sw2 = recvApdu[recvlen - 1];
			// For example, a response ending 90 00 is parsed as TLV without those two bytes and
			// gives 0.
			if (sw1 == (byte) 0x90 && sw2 == (byte) 0x00) {
				// 去除响应数据中的状态字
				DataObj.parseTLV(recvApdu, recvlen - 2, DataService.CMD_SELECT,
						true, true);
				result = 0;
			} else if (sw1 == 0x62 && sw2 == (byte) 0x83) {
				// A 6283 answer is still parsed, and result keeps its value of 1.
				DataObj.parseTLV(recvApdu, recvlen - 2, DataService.CMD_SELECT,
						true, true);
			} else {
				// Any other status word counts as a failed select.
				result = -2;
			}
		}

		return result;
	}

	/**
	 * Selects a directory by a fixed name, reads the SFI from the response, reads record 1 of that
	 * SFI, and returns the AID tag from it. It returns null when the select or read fails, when
	 * the status is not 9000, or when either tag is missing.
	 */
	private byte[] getAID() {

		byte[] AID = null;
		// This local instance shadows the field, so parsing here does not disturb what appSelect
		// stores.
		DataService DataObj = new DataService();
		byte[] recvApdu;

		recvApdu = EmvObj.select(
				CommonMethods.str2Bcd("315041592E5359532E4444463031"));
		if (recvApdu == null) {
			return null;
		}

		// 获取返回的信息中的状态字
		int recvlen = recvApdu.length;
		System.out.println(CommonMethods.bytesToHexString(recvApdu));
		byte sw1 = recvApdu[recvlen - 2];
		byte sw2 = recvApdu[recvlen - 1];
		if (sw1 == (byte) 0x90 && sw2 == (byte) 0x00) {
			// 去除响应数据中的状态字
			DataObj.parseTLV(recvApdu, recvlen - 2, DataService.CMD_SELECT,
					true, true);
			byte[] sfi = DataObj.getTagValue(DataService.TAG_SFI);
			if (sfi == null) {
				return null;
			}

			// Only the first byte of the SFI tag value is used as the SFI.
			byte[] recordApdu = EmvObj.readRecord((byte) 0x01, sfi[0]);
			if (recordApdu == null) {
				return null;
			}
			System.out.println(CommonMethods.bytesToHexString(recordApdu));
			int recordLen = recordApdu.length;
			byte recordSw1 = recordApdu[recordLen - 2];
			byte recordSw2 = recordApdu[recordLen - 1];
			if (recordSw1 == (byte) 0x90 && recordSw2 == (byte) 0x00) {

				// 去除响应数据中的状态字
				DataObj.parseTLV(recordApdu, recordLen - 2,
						DataService.CMD_READ_RECORD, true, true);

				AID = DataObj.getTagValue(DataService.TAG_AID);
				System.out.println(CommonMethods.bytesToHexString(AID));

			} else if (recordSw1 == 0x62 && recordSw2 == (byte) 0x83) {
				// A 6283 record answer is parsed, but AID stays null, so selectApp falls back to
				// its table.
				DataObj.parseTLV(recordApdu, recordLen - 2,
						DataService.CMD_READ_RECORD, true, true);
			}

		} else if (sw1 == 0x62 && sw2 == (byte) 0x83) { // TSM
															// select应用，c-mac
															// 已使能

			// 去除响应数据中的状态字
			DataObj.parseTLV(recvApdu, recvlen - 2,
					DataService.CMD_SELECT, true, true);

		}

		return AID;
	}

	/**
	 * 初始化连接设置
	 * 
	 * @return
	 */
	private boolean initConectionNew() {
		// Clears the old ATR and adapter first, so a failed reconnect leaves no stale values.
		byteAtr = null;
		m_SeOper = null;
		m_SeOper = SeFactory.getSeAdapter(m_SeInst);

		log.d(logTag, "m_SeOper:" + m_SeOper);
		// This adapter type counts as connected without a check; isActiveService is left as it
		// was, and the lifecycle is set to 0.
		if (m_SeOper instanceof PBCSdCardAdapter) {
			latestErrorMessage.setLength(0);
			mpaySecElmt.setSeLifeCycle(0);
			return true;
		} else {
			// The only place isActiveService becomes true.
			isActiveService = m_SeOper.isCardConnected();
			return isActiveService;
		}
	}

	/**
	 * Returns the ATR string unchanged and stores its bytes with trxRslt 0; a null ATR sets -104,
	 * records an error and closes the connection.
	 */
	private String isGetCardAtr(String cardAtr) {
		String ATR = cardAtr;
		if (ATR == null) {
			this.setTrxRslt(-104);
			MPayLog.e(logTag, "[" + getTrxRslt() + "]getATR() return null");
			setErrMesg("getATR() return null");
			EndTSMService();
			return null;
		} else {
			log.d(logTag, "ATR:" + ATR);
			byteAtr = CommonMethods.str2Bcd(ATR);
			this.setTrxRslt(0);
			return ATR;
		}
	}

	/**
	 * 选择智能卡应用
	 * 
	 * @return Return: -1 通讯失败 -2 卡片选择应用失败 0 选择成功
	 */
	private int selectApp() {

		// Fallback AIDs, tried in order only when the directory lookup gives no AID.
		String[] selectTable = { "A000000333010101000102",
				"A000000333010102000102",
		};
		byte[] AID = getAID();

		if (AID == null) {
			int m = -1;
			// 若AID 为空，则循环遍历下应用表
			for (int i = 0; i < selectTable.length; i++) {
				// Returns the first result of 0 or 1; if every entry fails, the last code is
				// returned. For example, -2 for the first and -1 for the second gives -1.
				m = appSelect(CommonMethods.str2Bcd(selectTable[i]));
				if (m < 0) {
					continue;
				} else {
					return m;
				}
			}
			return m;
		} else {
			return appSelect(AID);
		}
	}

	/**
	 * 发送 APDU 数据
	 */
	private String sendApdu(String srcAPDU) {
		log.d(logTag, "send:" + srcAPDU);
		String APDU = m_SeOper.sendApdu(srcAPDU);
		log.d(logTag, "receive:" + APDU);
		// Only status-only replies (4 hex characters) are handled here; a reply carrying data is
		// returned as it is.
		if (APDU != null && APDU.length() == 4) {
			String sw1 = APDU.substring(0, 2);
			String sw2 = APDU.substring(2, 4);
			if ("61".equals(sw1)) {
				// 61xx means more data is waiting, so GET RESPONSE is sent with Le set to xx.
				String getcmd = "00C00000" + sw2;
				APDU = m_SeOper.sendApdu(getcmd);
			} else if ("6c".equalsIgnoreCase(sw1)) {
				// 6Cxx means the wrong Le was sent: the first 4 header bytes (8 hex characters)
				// are resent with Le=xx. For example, "00B2011C00" answered with "6C1A" is resent
				// as "00B2011C1A".
				String getcmd = srcAPDU.substring(0, 8) + sw2;
				APDU = m_SeOper.sendApdu(getcmd);
			}
		}

		// The reply to the follow-up command is returned without further chaining.
		return APDU;
	}

	/**
	 * @param errMesg
	 *            the errMesg to set
	 */
	private void setErrMesg(String errMesg) {
		this.errMesg = errMesg;
	}

	/**
	 * @param trxRslt
	 *            the trxRslt to set
	 */
	private void setTrxRslt(int trxRslt) {
		this.trxRslt = trxRslt;
	}

	/**
	 * Trx结束时调用，关闭SE连线及资源
	 */
	public void EndTSMService() {
		// Acts only while isActiveService is true; the flag is cleared before closeCard is called.
		if (isActiveService) {
			if (m_SeOper != null) {
				isActiveService = false;
				m_SeOper.closeCard();
			} else {
				isActiveService = false;
			}
		}
	}

	/**
	 * @return the mpaySecElmt
	 */
	public SecElement getMpaySecElmt() {
		return mpaySecElmt;
	}

	/**
	 * @param mpaySecElmt
	 *            the mpaySecElmt to set
	 */
	public void setMpaySecElmt(SecElement mpaySecElmt) {
		this.mpaySecElmt = mpaySecElmt;
	}

	/**
	 * 向卡片发送指令。命令类型: 1 单条指令；3、4、5 指令包；其他类型时按数据内容
	 * RESET / WARMRESET / RELEASE 处理
	 */
	public String TransmitMessage(String tag, byte[] byteArray_CmdSeq_Messg) {
		// Failure is preset, so any path that does not set a result (such as an unknown tag whose
		// payload is not a control word) returns null with -1.
		setTrxRslt(-1);
		String resp = "";
		String inApdu;
		// The raw bytes read as text; used to match the control words and for logging.
		inApdu = new String(byteArray_CmdSeq_Messg);
		// Tag 1 sends the bytes hex-encoded as one APDU and returns the reply with its status
		// word.
		if (tag.equals("1")) {
			log.d(logTag, "send:" + CommonMethods.bytesToHexString(byteArray_CmdSeq_Messg));
			resp = sendApdu(CommonMethods
					.bytesToHexString(byteArray_CmdSeq_Messg));
			if (resp == null) {
				setTrxRslt(-1);
				setErrMesg("receive:null");
				MPayLog.e(logTag, "receive:null");
				return null;
			} else {
				log.d(logTag, "receive:" + resp);
				setTrxRslt(0);
				return resp;
			}
		} else if (tag.equals("3")) {
			// 多条指令

			log.d(logTag, "send:" + inApdu);

			// Tag 3 unpacks a package into CommandAPDU objects, each carrying the status codes it
			// accepts.
			APDUPackage unpackAPDUPackage = new APDUPackage();

			if (!unpackAPDUPackage.unPack(byteArray_CmdSeq_Messg)) {
				setTrxRslt(-303);
				setErrMesg("指令包格式不正确:" + inApdu);
				MPayLog.e(logTag, "指令包格式不正确:" + inApdu);
				return null;
			}

			List cmdApduList = unpackAPDUPackage.getApduList();
			int apduNum = cmdApduList.size();
			for (int i = 0; i < apduNum; i++) {
				CommandAPDU cmdApdu = (CommandAPDU) cmdApduList.get(i);
				String sCmdApdu = CommonMethods.bytesToHexString(cmdApdu
						.getBuffer());
				// Each SELECT (00A4) is preceded by a warm reset through a recursive call with tag
				// "2", which reaches the WARMRESET branch and reopens the connection.
				if (sCmdApdu.toUpperCase().startsWith("00A4")) {
					resp = TransmitMessage("2", "WARMRESET".getBytes());
					if (resp == null) {
						setTrxRslt(-302);
						setErrMesg("BB" + "WARMRESET" + resp);
						MPayLog.e(logTag, "执行指令错误:sequence:" + i + "send:WARMRESET"
								+ "receive:null");
						return null;
					}
				}
				resp = sendApdu(sCmdApdu);

				if (resp == null) {
					setTrxRslt(-302);
					setErrMesg("BB" + sCmdApdu + resp);
					MPayLog.e(logTag, "执行指令错误:sequence:" + i + "send:" + sCmdApdu
							+ "receive:null");
					return null;
				} else {
					int len = resp.length();
					log.d(logTag, "sequence:" + i + "send:" + sCmdApdu + "receive:" + resp);
					// The last 4 hex characters are the status word, e.g. "...9000" gives "9000",
					// which must be among the command's accepted codes.
					String responseCode = resp.substring(len - 4, len);
					if (!cmdApdu.containsRespCode(responseCode.toUpperCase())) {
						setTrxRslt(-304);
						setErrMesg("BB" + sCmdApdu + resp);
						MPayLog.e(logTag, "指令响应错误:" + responseCode);
						// Stops at the first rejected status word and returns "BB" plus that
						// reply.
						return "BB" + resp;
					}

				}
			}
			// 返回结构为 AA + 最后一条指令的响应
			// 或 BB + 出错指令的响应
			this.trxRslt = 0;
			// resp holds the last reply; an empty package leaves it as "" and returns just "AA".
			return ("AA" + resp);
		} else if (tag.equals("5")) {
			log.d(logTag, "send:" + inApdu);

			APDUPackage unpackAPDUPackage = new APDUPackage();

			if (!unpackAPDUPackage.unPack(byteArray_CmdSeq_Messg)) {
				setTrxRslt(-303);
				setErrMesg("指令包格式不正确:" + inApdu);
				MPayLog.e(logTag, "指令包格式不正确:" + inApdu);
				return null;
			}

			List cmdApduList = unpackAPDUPackage.getApduList();
			int apduNum = cmdApduList.size();
			for (int i = 0; i < apduNum; i++) {
				CommandAPDU cmdApdu = (CommandAPDU) cmdApduList.get(i);
				String sCmdApdu = CommonMethods.bytesToHexString(cmdApdu
						.getBuffer());
				if (sCmdApdu.toUpperCase().startsWith("00A4")) {
					resp = TransmitMessage("2", "WARMRESET".getBytes());
					if (resp == null) {
						setTrxRslt(-302);
						setErrMesg("BB" + "WARMRESET" + resp);
						MPayLog.e(logTag, "执行指令错误:sequence:" + i + "send:WARMRESET"
								+ "receive:null");
						// The warm reset failed, so "BB|WARMRESET" is returned.
						return "BB|" + "WARMRESET";
					}
				}
				resp = sendApdu(sCmdApdu);

				if (resp == null) {
					setTrxRslt(-302);
					setErrMesg("BB" + sCmdApdu + resp);
					MPayLog.e(logTag, "执行指令错误:sequence:" + i + "send:" + sCmdApdu
							+ "receive:null");
					return "BB|" + sCmdApdu;
				} else {
					int len = resp.length();
					log.d(logTag, "sequence:" + i + "send:" + sCmdApdu + "receive:" + resp);
					String responseCode = resp.substring(len - 4, len);
					if (!cmdApdu.containsRespCode(responseCode.toUpperCase())) {
						setTrxRslt(-304);
						setErrMesg("BB" + sCmdApdu + resp);
						MPayLog.e(logTag, "指令响应错误:" + responseCode);
						// For example, reply "6A82" to command "00A404..." gives
						// "BB6A82|00A404...".
						return "BB" + resp + "|" + sCmdApdu;
					}

				}
			}
			// 返回结构为 AA + 最后一条指令的响应
			// 或 BB + 出错指令的响应|出错指令
			this.trxRslt = 0;
			return ("AA" + resp);
		} else if (tag.equals("4")) {
			// 多条指令，以FFFF开头的指令执行热复位

			log.d(logTag, "send:" + inApdu);

			// Tag 4 treats commands starting FFFF as markers: it warm-resets instead of sending
			// them, and a SELECT gets no extra reset.
			APDUPackage unpackAPDUPackage = new APDUPackage();

			if (!unpackAPDUPackage.unPack(byteArray_CmdSeq_Messg)) {
				setTrxRslt(-303);
				setErrMesg("指令包格式不正确:" + inApdu);
				MPayLog.e(logTag, "指令包格式不正确:" + inApdu);
				return null;
			}

			List cmdApduList = unpackAPDUPackage.getApduList();
			int apduNum = cmdApduList.size();
			for (int i = 0; i < apduNum; i++) {
				CommandAPDU cmdApdu = (CommandAPDU) cmdApduList.get(i);
				String sCmdApdu = CommonMethods.bytesToHexString(cmdApdu
						.getBuffer());
				if (sCmdApdu.toUpperCase().startsWith("FFFF")) {
					resp = TransmitMessage("2", "WARMRESET".getBytes());
					if (resp == null) {
						setTrxRslt(-302);
						setErrMesg("BB" + sCmdApdu + resp);
						MPayLog.e(logTag, "执行指令错误:sequence:" + i + "send:WARMRESET"
								+ "receive:null");
						return null;
					}
				} else {

					resp = sendApdu(sCmdApdu);

					if (resp == null) {
						setTrxRslt(-302);
						setErrMesg("BB" + sCmdApdu + resp);
						MPayLog.e(logTag, "执行指令错误:sequence:" + i + "send:" + sCmdApdu
								+ "receive:null");
						return null;
					} else {
						int len = resp.length();
						log.d(logTag, "sequence:" + i + "send:" + sCmdApdu + "receive:" + resp);
						String responseCode = resp.substring(len - 4, len);
						if (!cmdApdu
								.containsRespCode(responseCode.toUpperCase())) {
							setTrxRslt(-304);
							setErrMesg("BB" + sCmdApdu + resp);
							MPayLog.e(logTag, "指令响应错误:" + responseCode);
							return "BB" + resp;
						}

					}
				}
			}
			// 返回结构为 AA + 最后一条指令的响应
			// 或 BB + 出错指令的响应
			this.trxRslt = 0;
			return ("AA" + resp);
		} else if (inApdu.equals("RESET")) {
			resp = null;
			this.EndTSMService();
			// When the SE type is 1, the ATR is read even if the adapter reports no connection.
			if (this.initConectionNew()
					|| (m_SeInst.getSeType() == 1)) {
				resp = isGetCardAtr(m_SeOper.cardATR());
			}
			return resp;
		} else if (inApdu.equals("WARMRESET")) {
			resp = null;
			this.EndTSMService();
			if (this.initConectionNew()
					|| (m_SeInst.getSeType() == 1)) {
				resp = isGetCardAtr(m_SeOper.cardATR());
			}
			return resp;
		} else if (inApdu.equals("RELEASE")) {
			EndTSMService();
			this.setTrxRslt(0);
			return null;
		}

		// An unknown tag and unknown payload leave trxRslt at -1.
		return null;
	}

	/**
	 * 返回指令处理状态
	 */
	public int getTrxRslt() {
		return this.trxRslt;
	}

	/**
	 * 返回指令处理失败时的失败错误消息
	 */
	public String getErrMesg() {
		return this.errMesg;
	}

	/**
	 * 获取随机数
	 */
	public byte[] getRandomNum() {
		return this.randomNum;
	}

	/**
	 * 获取安全协商返回报文
	 */
	public String getIntialUpdateReturn() {
		return this.intialUpdateReturn;
	}

	public void testTransmit() {
		ArrayList<HashMap<String, String>> vApdu = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> aidSelect = new HashMap<String, String>();
		aidSelect.put("ISPACKET", "true");
		// With ISPACKET true, TransmitMultiMessage drops the first 4 hex characters before
		// unpacking the package.
		aidSelect
				.put("CONTENT",
						"0002FFFF019000000D00A4040008A000000003000000049000616761176179000D8050000008F5D92F768CDB9DE8019000");

		vApdu.add(aidSelect);

		try {
			// The returned result list is discarded; only logs show the outcome.
			TransmitMultiMessage(vApdu);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 读取应用记录中5F24标签的失效日期
	 * 
	 * @return String 5F24标签后的6位内容，失败时返回原响应或空串
	 */
	public String getStrExpirationDate() {
		String expDate = "";

		try {

			// Needs EmvObj, so initCardUpdate must have run; any exception is caught below and
			// returns the current expDate.
			int m = selectApp();
			if (m < 0) {
				this.setTrxRslt(-105);
				MPayLog.e(logTag, "[" + getTrxRslt()
						+ "]getStrExpirationDate--selectApp() return:" + m);
				return expDate;
			} else {
				// Fixed READ RECORD sent through the single-command path, with retries for 61xx
				// and 6Cxx.
				expDate = TransmitMessage("1", CommonMethods.str2Bcd("00B2011C"));
				if (expDate == null || "".equals(expDate)) {
					return expDate;
				}
				if (expDate.toUpperCase().contains("5F24")) {
					int index = expDate.indexOf("5F24");
					// Skips the tag (4 hex characters) and its length byte (2), then takes 6 hex
					// characters; e.g. "...5F2403251231..." gives "251231".
					expDate = expDate.substring(index + 6, index + 6 + 6);
					return expDate;
				}
				// A reply without the tag is returned whole, status word included.
				return expDate;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return expDate;
		}

	}

	/**
	 * 复位卡片并返回ATR
	 */
	public String getATR() {
		String response = "";
		try {
			// Tag "2" falls to the RESET branch, so the card is reconnected; null comes back if
			// the reconnect or ATR read fails.
			response = TransmitMessage("2", "RESET".getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取Byte 形式的Atr
	 */
	public byte[] getAtrByte() {
		return this.byteAtr;
	}

	public List getCardAppList() {
		return cardAppList;
	}

	public String getStrCardAppList() {
		if (cardAppList != null) {
			StringBuffer cardAppAID = new StringBuffer();

			// The separator is empty before the first AID, so two entries give "AID1;AID2"; the
			// string is empty until doGetCardContent has built the list.
			String separator = "";
			for (int i = 0; i < cardAppList.size(); i++) {
				cardAppAID.append(separator);
				cardAppAID.append(CommonMethods.bytesToHexString(cardAppList
						.get(i).getAid()));
				separator = ";";
			}
			return cardAppAID.toString();
		} else {
			return "";
		}

	}

	/**
	 * 连接卡片，读取安全元素状态及空间，选择主控安全域并执行Initialize Update
	 */
	public boolean initCardUpdate() {
		// Reuses an active connection; otherwise it connects and stops at once if that fails.
		boolean connectionStatus = false;
		latestErrorMessage.setLength(0);

		if (!isActiveService) {
			connectionStatus = initConectionNew();
			if (!connectionStatus) {
				return connectionStatus;
			}
		} else {
			connectionStatus = true;
		}

		// This adapter type returns true without reading the ATR, creating EmvObj or sending
		// Initialize Update.
		if (m_SeOper instanceof PBCSdCardAdapter) {

			latestErrorMessage.setLength(0);
			mpaySecElmt.setSeLifeCycle(0);
			return true;
		} else {
			if (isGetCardAtr(m_SeOper.cardATR()) == null) {
				return false;
			}

			EmvObj = new EMVSevice(m_SeOper, log);

			// 读取0042标签内容
			respApdu = new ResponseAPDU(EmvObj.getData((short) 66));
			if (respApdu.sw() == 0x9000) {
				byte[] data = new byte[respApdu.getByte(1)];
				System.arraycopy(respApdu.getBuffer(), 2, data, 0, data.length);
				int i;
				for (i = 0; i < data.length; i++) {
					if (data[i] != 0) {
						break;
					}
				}
				// Lifecycle is 0 when every data byte is zero, e.g. 00 00 gives 0; any nonzero
				// byte gives 1, and a failed GET DATA also gives 0.
				if (i == data.length) {
					mpaySecElmt.setSeLifeCycle(0);
				} else {
					mpaySecElmt.setSeLifeCycle(1);
				}
			} else {
				mpaySecElmt.setSeLifeCycle(0);
			}

			// 读取安全域应用空间
			respApdu = new ResponseAPDU(EmvObj.getData((short) -223));
			if (respApdu.sw() == 0x9000) {
				// Here byte 2 holds the length and the data starts at byte 3; byteToInt turns it
				// into the free-space figure, and 0 is used when the command fails.
				byte[] data = new byte[respApdu.getByte(2)];
				System.arraycopy(respApdu.getBuffer(), 3, data, 0, data.length);
				mpaySecElmt.setFreeSpaceSize(CommonMethods.byteToInt(data));
			} else {
				mpaySecElmt.setFreeSpaceSize(0);
			}

			// 选择卡片主控安全域
			respApdu = new ResponseAPDU(EmvObj.select(mpaySecElmt
					.getCardMange().getAid()));
			if ((respApdu != null) && (respApdu.sw() == 0x9000)) {
				// 生成8字节终端随机数
				randomNum = UtilsService.genUnpredictableNumber(8);

				// 向安全元素发送 Initialize Update 命令
				respApdu = new ResponseAPDU(EmvObj.initialUpate(randomNum));
				if ((respApdu != null) && (respApdu.sw() == 0x9000)) {
					// Stored as a hex string, read later through getIntialUpdateReturn.
					intialUpdateReturn = UtilsService.convertArraytoString(respApdu.data(), "");
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	public boolean userAuth(String appId, String trxReq, String trxData) {
		// Forwards the arguments unchanged to the SP service.
		return iServiceForSP.checkStatus(appId, trxReq, trxData);
	}

	public HashMap installApp(String trxId, String trxReq, String tsmData,
			String x) {

		// Forwards to the SP service and casts the returned value to HashMap.
		return (HashMap) iServiceForSP.queryRecords(trxId, trxReq, tsmData, x);
	}

	/**
	 * Each entry has the form "hexApdu;codes", where codes are 4-hex-character status words joined
	 * together, e.g. "…;90006A80" accepts 9000 and 6A80. It returns true only when every command
	 * passes, and true for an empty list.
	 */
	public boolean loadAppPackage(List<String> unIssueInstruction) {
		boolean status = true;
		for (int index = 0; index < unIssueInstruction.size(); index++) {
			String[] itemInstruct = unIssueInstruction.get(index).split(";");

			CommandAPDU cmdApdu;
			cmdApdu = new CommandAPDU(
					CommonMethods.str2Bcd(itemInstruct[0]));

			if (itemInstruct.length > 1) {
				for (int i = 0; i < itemInstruct[1].length(); i = i + 4) {
					// Steps through codes 4 characters at a time.
					cmdApdu.AddRespCode(itemInstruct[1].substring(i, i + 4));
				}
			}

			// Sent straight to the adapter, so the 61xx and 6Cxx handling in sendApdu does not
			// apply.
			String resp = m_SeOper.sendApdu(itemInstruct[0]);

			if (resp == null) {
				setTrxRslt(-302);
				setErrMesg("BB" + itemInstruct[0] + resp);
				MPayLog.e(logTag, "执行指令错误:send:" + itemInstruct[0] + "receive:null");
				return false;
			} else {
				log.d(logTag, "send:" + itemInstruct[0] + "receive:" + resp);
				int len = resp.length();
				// The status word is the last 4 hex characters of the reply.
				String responseCode = resp.substring(len - 4);
				if (!cmdApdu.containsRespCode(responseCode.toUpperCase())) {
					setTrxRslt(-304);
					setErrMesg("BB" + itemInstruct[0] + resp);
					MPayLog.e(logTag, "指令响应错误:" + itemInstruct[0] + responseCode);
					return false;
				}

			}
		}
		return status;
	}

	public HashMap createSD(String AppId, String username, String appName) {
		// Forwards to the SP service and casts the result to HashMap.
		return (HashMap) iServiceForSP.queryInfo(AppId, username, appName);
	}

	public HashMap deleteApp(String relatedAID, String applyUser,
			String applyDate, String security) {
		// Forwards the four arguments unchanged and casts the result to HashMap.
		return (HashMap) iServiceForSP.queryDetails(relatedAID, applyUser,
				applyDate, security);
	}

	public ArrayList<HashMap<String, String>> TransmitMultiMessage(
			ArrayList<HashMap<String, String>> vApdu) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		int len = vApdu.size();
		for (int i = 0; i < len; i++) {
			HashMap<String, String> aidSelect = vApdu.get(i);
			// ISPACKET "false" selects single-command tag 1; any other value, including a missing
			// key, selects package tag 3.
			String ispac = aidSelect.get("ISPACKET");
			String type;
			if ("false".equals(ispac)) {
				type = "1";
			} else {
				type = "3";
			}

			String content = aidSelect.get("CONTENT");
			// Only "true" strips the 4-character prefix, e.g. "0002FFFF..." becomes "FFFF...".
			if ("true".equals(ispac)) {
				if (content != null && content.length() > 4) {
					content = content.substring(4, content.length());
				}
			}
			// result is replaced by the list parseApdu returns for each entry, so entries
			// accumulate in one list. A null return keeps the list and adds a failed node.
			ArrayList<HashMap<String, String>> entryResult = parseApdu(type, content.matches("(WARM)?RESET|RELEASE") ? content.getBytes() : CommonMethods.str2Bcd(content), result);
			if (entryResult != null) {
				result = entryResult;
			} else {
				// The failure node records the content after any prefix was stripped.
				result.add(newApduNode(content, null, "1"));
			}
		}
		return result;
	}

	/**
	 * FLAG "0" marks success and "1" marks failure in the nodes parseApdu builds.
	 */
	public HashMap<String, String> newApduNode(String apdu, String resp,
			String flag) {
		HashMap<String, String> apduHashMap = new HashMap<String, String>();
		apduHashMap.put("APDU", apdu);
		apduHashMap.put("RESP", resp);
		apduHashMap.put("FLAG", flag);
		return apduHashMap;
	}

	public ArrayList<HashMap<String, String>> parseApdu(String tag,
			byte[] byteArray_CmdSeq_Messg,
			ArrayList<HashMap<String, String>> result) {
		// Preset to failure, as in TransmitMessage; the control words are checked before the tag.
		setTrxRslt(-1);
		String resp = "";
		String inApdu = CommonMethods
				.bytesToHexString(byteArray_CmdSeq_Messg);
		// If RESET cannot reconnect, it returns null, and the caller adds the failure node;
		// WARMRESET adds its own node instead.
		if (new String(byteArray_CmdSeq_Messg).equals("RESET")) {
			resp = null;
			this.EndTSMService();
			if (this.initConectionNew()
					|| (m_SeInst.getSeType() == 1)) {
				resp = isGetCardAtr(m_SeOper.cardATR());
				result.add(newApduNode("RESET", resp, resp == null ? "1" : "0"));
			} else {
				return null;
			}
			return result;
		} else if (new String(byteArray_CmdSeq_Messg).equals("WARMRESET")) {
			resp = null;
			this.EndTSMService();
			if (this.initConectionNew()
					|| (m_SeInst.getSeType() == 1)) {
				resp = isGetCardAtr(m_SeOper.cardATR());
				result.add(newApduNode("WARMRESET", resp, resp == null ? "1" : "0"));
			} else {
				result.add(newApduNode("WARMRESET", null, "1"));
			}
			return result;
		} else if (new String(byteArray_CmdSeq_Messg).equals("RELEASE")) {
			EndTSMService();
			this.setTrxRslt(0);
			// The RELEASE node is flagged "1" even though trxRslt is 0.
			result.add(newApduNode("RELEASE", null, "1"));
			return result;
		}
		if (tag.equals("1")) {
			// 单条指令
			// 指令包格式为apdu
			log.d(logTag, "send:" + inApdu);

			// Connects lazily when no adapter exists yet.
			if (m_SeOper == null)
				initConectionNew();
			resp = sendApdu(inApdu);
			if (resp == null) {
				setTrxRslt(-1);
				setErrMesg("receive:null");
				MPayLog.e(logTag, "receive:null");
				result.add(newApduNode(inApdu, resp, "1"));
			} else {
				log.d(logTag, "receive:" + resp);
				setTrxRslt(0);
				result.add(newApduNode(inApdu, resp, "0"));
			}
			return result;
		} else if (tag.equals("3")) {
			// 多条指令
			log.d(logTag, "send:" + inApdu);
			APDUPackage unpackAPDUPackage = new APDUPackage();
			if (!unpackAPDUPackage.unPack(byteArray_CmdSeq_Messg)) {
				setTrxRslt(-303);
				setErrMesg("指令包格式不正确:" + inApdu);
				MPayLog.e(logTag, "指令包格式不正确:" + inApdu);
				return null;
			}
			List cmdApduList = unpackAPDUPackage.getApduList();
			int apduNum = cmdApduList.size();
			for (int i = 0; i < apduNum; i++) {
				CommandAPDU cmdApdu = (CommandAPDU) cmdApduList.get(i);
				String sCmdApdu = CommonMethods.bytesToHexString(cmdApdu
						.getBuffer());
				// Unlike TransmitMessage's tag 3, this loop handles both a SELECT warm reset and
				// FFFF markers.
				if (sCmdApdu.toUpperCase().startsWith("00A4")) {
					// Goes through TransmitMessage, so the reset itself adds no node to result.
					resp = TransmitMessage("2", "WARMRESET".getBytes());
					if (resp == null) {
						setTrxRslt(-302);
						setErrMesg("BB" + "WARMRESET" + resp);
						MPayLog.e(logTag, "执行指令错误:sequence:" + i + "send:WARMRESET"
								+ "receive:null");
						result.add(newApduNode(sCmdApdu, null, "1"));
						return result;
					}
				}
				// An FFFF marker is never sent; after a successful reset the loop moves to the
				// next command.
				if (sCmdApdu.toUpperCase().startsWith("FFFF")) {
					resp = TransmitMessage("2", "WARMRESET".getBytes());
					if (resp == null) {
						setTrxRslt(-302);
						setErrMesg("BB" + "WARMRESET" + resp);
						MPayLog.e(logTag, "执行指令错误:sequence:" + i + "send:WARMRESET"
								+ "receive:null");
						result.add(newApduNode(sCmdApdu, null, "1"));
						return result;
					}
				} else {
					resp = sendApdu(sCmdApdu);

					if (resp == null) {
						setTrxRslt(-302);
						setErrMesg("BB" + sCmdApdu + resp);
						MPayLog.e(logTag, "执行指令错误:sequence:" + i + "send:" + sCmdApdu
								+ "receive:null");
						result.add(newApduNode(sCmdApdu, null, "1"));
						return result;
					} else {
						int len = resp.length();
						log.d(logTag, "sequence:" + i + "send:" + sCmdApdu + "receive:" + resp);
						String responseCode = resp.substring(len - 4, len);
						if (!cmdApdu
								.containsRespCode(responseCode.toUpperCase())) {
							setTrxRslt(-304);
							setErrMesg("BB" + sCmdApdu + resp);
							MPayLog.e(logTag, "指令响应错误:" + responseCode);
							result.add(newApduNode(sCmdApdu, resp, "1"));
							return result;
						}
						// Each accepted reply adds a "0" node; a failure appends one "1" node and
						// returns, keeping the earlier nodes.
						result.add(newApduNode(sCmdApdu, resp, "0"));
					}
				}
			}
			this.trxRslt = 0;

			return result;
		}
		// Tags other than 1 and 3 return null, and the caller then adds a failure node.
		return null;
	}

	/**
	 * 执行卡片内容查询指令包，获取卡片应用列表
	 * 
	 * @return 全部指令执行成功时返回true
	 */
	public boolean doGetCardContent(String CMD_Sequence) {
		// CMD_Sequence is the hex text of a package; the card application list is rebuilt on each
		// 0x40 command that succeeds.
		log.d(logTag, "Receive:" + CMD_Sequence);
		APDUPackage unpackAPDUPackage = new APDUPackage();
		if (unpackAPDUPackage
				.unPack(CommonMethods.str2Bcd(CMD_Sequence))) {
			List cmdApduList = unpackAPDUPackage.getApduList();
			int apduNum = cmdApduList.size();
			for (int i = 0; i < apduNum; i++) {
				CommandAPDU cmdApdu = (CommandAPDU) cmdApduList.get(i);
				String sCmdApdu = CommonMethods.bytesToHexString(cmdApdu
						.getBuffer());
				// Commands starting 8482 are sent and checked against their accepted codes; any
				// failure ends the whole run.
				if (sCmdApdu.startsWith("8482")) {
					String resp = sendApdu(sCmdApdu);
					if (resp == null) {
						setTrxRslt(-302);
						setErrMesg("BB" + sCmdApdu + resp);
						MPayLog.e(logTag, "外部认证失败:sequence:" + i + "send:WARMRESET"
								+ "receive:null");
						return false;
					}
					String responseCode = resp.substring(resp.length() - 4);
					if (!cmdApdu
							.containsRespCode(responseCode.toUpperCase())) {
						setTrxRslt(-304);
						setErrMesg("BB" + sCmdApdu + resp);
						MPayLog.e(logTag, "外部认证失败:" + responseCode);
						return false;
					}
					continue;
				}
				// The other commands are dispatched on byte 2; only 0x40 is sent, and the rest are
				// skipped without being sent.
				switch (cmdApdu.getByte(2)) {
				case 0x40: {
					/*
					 * Get Card AppList
					 */

					String cardAppListStr = sendApdu(sCmdApdu);
					respApdu = (cardAppListStr == null) ? null : new ResponseAPDU(CommonMethods.str2Bcd(cardAppListStr));
					log.d(logTag, "Get Card AppList Return![" + cardAppListStr + "]");
					if ((respApdu != null) && (respApdu.sw() == 0x9000)) {
						cardAppList = new ArrayList<AppInfo>();
						int nextAIDPostion = 0;
						// 每条记录: AID长度(1) + AID + 生命周期(1) + 权限(1)
						while (nextAIDPostion < (respApdu.getLength() - 2)) {
							int pos = nextAIDPostion;
							int len = respApdu.getByte(pos);
							byte[] temp = new byte[len];
							respApdu.getBuffer();
							System.arraycopy(respApdu.getBuffer(), ++pos, temp, 0, len);
							// Moves past the length byte and the AID, so the next two reads get
							// the lifecycle and privileges.
							nextAIDPostion = nextAIDPostion + len + 1;
							AppInfo appInfo = new AppInfo();
							appInfo.setAid(temp);
							appInfo.setLifecycle((byte) respApdu.getByte(nextAIDPostion++));
							appInfo.setAppPrevilages((byte) respApdu.getByte(nextAIDPostion++));
							cardAppList.add(appInfo);
						}
						continue;
					} else {
						setTrxRslt(-304);
						setErrMesg("BB" + sCmdApdu + cardAppListStr);
						MPayLog.e(logTag, "[" + trxRslt + "]Get Card AppList Failed!");
						// A failed list read also closes the connection.
						EndTSMService();
						return false;
					}
				}
				}
			}
			// Reached only when every command in the package passed or was skipped.
			setTrxRslt(0);
			return true;

		} else {
			setTrxRslt(-303);
			setErrMesg("指令包格式不正确:" + CMD_Sequence);
			MPayLog.e(logTag, "指令包格式不正确:" + CMD_Sequence);
			return false;
		}
	}
}
