/*
 * Static helpers that convert between hexadecimal text, byte arrays and big-endian integers; for
 * valid even-length input, str2Bcd and bytesToHexString undo each other, apart from letter case.
 */
package com.icbc.mpay.util;

/**
 * 十六进制与字节转换
 */
public final class CommonMethods {

	/** 十六进制串转字节，null、奇数长度或非十六进制字符时返回 null */
	public static byte[] str2Bcd(String hex) {
		// The regex is checked before parsing, so Integer.parseInt never sees a bad digit; an
		// empty string passes and yields an empty array.
		if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
			return null;
		}
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** 字节转大写十六进制串，null 时返回 null */
	public static String bytesToHexString(byte[] b) {
		if (b == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}

	/** 定长大写十六进制，如 (11, 2) 得 "0B" */
	public static String intToHexString(int value, int width) {
		// Width is a minimum, not a maximum: (0x123, 2) gives "123", and a negative value always
		// gives eight digits.
		String s = Integer.toHexString(value).toUpperCase();
		while (s.length() < width) {
			s = "0" + s;
		}
		return s;
	}

	/** 大端字节转整数 */
	public static int byteToInt(byte[] b) {
		int v = 0;
		for (byte x : b) {
			// Each step shifts earlier bytes up by 8, e.g. {0x01, 0x02} gives 0x0102 = 258; any
			// byte beyond the last four is shifted out of the int.
			v = (v << 8) | (x & 0xFF);
		}
		return v;
	}

	/** 两字节大端转 short */
	public static short bytesToShort(byte[] b) {
		// Keeps only the low 16 bits, so {0xFF, 0xFE} gives 0xFFFE, which is -2 as a short.
		return (short) byteToInt(b);
	}
}
