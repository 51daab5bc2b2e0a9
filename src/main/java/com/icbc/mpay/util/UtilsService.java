/*
 * Static helpers for random bytes and separator-joined hex text.
 */
package com.icbc.mpay.util;

import java.security.SecureRandom;

public class UtilsService {

	/** n 字节终端不可预知数 */
	public static byte[] genUnpredictableNumber(int n) {
		byte[] b = new byte[n];
		// A fresh SecureRandom is made on each call; n of 0 returns an empty array.
		new SecureRandom().nextBytes(b);
		return b;
	}

	/** 字节转大写十六进制串，字节间以 sep 分隔 */
	public static String convertArraytoString(byte[] b, String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			// e.g. {0x0A, 0xFF} with " " gives "0A FF"; no separator comes before the first byte.
			sb.append(i == 0 ? "" : sep).append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}
}
