/*
 * Helpers for USB reader traffic: packet counts, hex dumps, the CCID length field and an XOR
 * check.
 */
package com.cylalix.usbsdk.util;

public class Utils {

	/** 按端点最大包长计算分包数 */
	public static int getPackageNum(int len, int maxPacket) {
		// Ceiling division: 150 bytes at 64 per packet gives (150 + 63) / 64 = 3.
		return (len + maxPacket - 1) / maxPacket;
	}

	/** 前 len 个字节的大写十六进制串，null 或 len 不大于 0 时为 "" */
	public static String bytesToHexString(byte[] b, int len) {
		return bytesToHexStringByIndex(b, 0, len);
	}

	public static String bytesToHexStringByIndex(byte[] b, int start, int len) {
		StringBuilder sb = new StringBuilder();
		// Stops at the array end instead of throwing when the range runs past it.
		for (int i = start; b != null && i < start + len && i < b.length; i++) {
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}

	/** CCID 应答头中的数据长度 dwLength（第1~4字节，小端） */
	public static int getRealDataLength(byte[] ccid) {
		// Masking keeps sign bits out, so bytes 0A 00 00 00 at indexes 1 to 4 give 10.
		return (ccid[1] & 0xFF) | (ccid[2] & 0xFF) << 8 | (ccid[3] & 0xFF) << 16 | (ccid[4] & 0xFF) << 24;
	}

	/** 附加一字节异或校验 */
	public static byte[] addCRC(byte[] b, int len) {
		byte[] out = new byte[len + 1];
		System.arraycopy(b, 0, out, 0, len);
		for (int i = 0; i < len; i++) {
			// out[len] starts at zero, so it ends as the XOR of the first len bytes.
			out[len] ^= b[i];
		}
		return out;
	}
}
