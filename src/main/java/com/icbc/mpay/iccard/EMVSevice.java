/*
 * Builds hex command strings for select, read record, get data and initialize update. It sends
 * them through the SE adapter and returns the response bytes converted by str2Bcd. Every command
 * goes through transmit, which logs both directions and handles the two status-word follow-ups.
 */
package com.icbc.mpay.iccard;

import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.util.CommonMethods;
import com.icbc.mpay.util.MPayLog;

/**
 * 组装并发送卡片指令，返回含状态字的响应（适配器无响应时返回 null）
 */
public class EMVSevice {
	private static String logTag = "EMVSevice";
	private ISeAdapter adapter;
	private MPayLog log;

	public EMVSevice(ISeAdapter adapter, MPayLog log) {
		this.adapter = adapter;
		this.log = log;
	}

	/** 发送十六进制指令；61xx 时取响应，6Cxx 时按卡片给出的 Le 重发 */
	public byte[] transmit(String apdu) {
		log.d(logTag, "send:" + apdu);
		String resp = adapter.sendApdu(apdu);
		// Only a bare four-digit status word triggers a follow-up; a response that carries data is
		// returned as it is.
		if (resp != null && resp.length() == 4) {
			String sw1 = resp.substring(0, 2);
			if ("61".equals(sw1)) {
				resp = adapter.sendApdu("00C00000" + resp.substring(2));
			} else if ("6C".equalsIgnoreCase(sw1)) {
				// The first eight hex digits are the command header, and the card's byte from the
				// 6C status becomes the new Le.
				resp = adapter.sendApdu(apdu.substring(0, 8) + resp.substring(2));
			}
		}
		log.d(logTag, "receive:" + resp);
		return CommonMethods.str2Bcd(resp);
	}

	public byte[] select(byte[] aid) {
		return transmit("00A40400" + lc(aid) + CommonMethods.bytesToHexString(aid) + "00");
	}

	public byte[] readRecord(byte rec, byte sfi) {
		return transmit("00B2" + CommonMethods.intToHexString(rec & 0xFF, 2)
				+ CommonMethods.intToHexString(((sfi & 0xFF) << 3) | 4, 2) + "00");
	}

	public byte[] getData(short tag) {
		return transmit("80CA" + CommonMethods.intToHexString(tag & 0xFFFF, 4) + "00");
	}

	public byte[] initialUpate(byte[] hostChallenge) {
		return transmit("80500000" + lc(hostChallenge) + CommonMethods.bytesToHexString(hostChallenge) + "00");
	}

	/**
	 * Gives the data length as two hex digits for use as Lc; for example, 8 bytes gives 08.
	 */
	static String lc(byte[] data) {
		return CommonMethods.intToHexString(data.length, 2);
	}
}
