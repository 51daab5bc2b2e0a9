/*
 * Prepends padChar once per missing character: pad("7", 3, "0") gives "007"; longer values stay
 * unchanged.
 */
package com.icbc.util;

public class PaddingUtils {

	// 左补齐到 len 位
	public static String pad(String value, int len, String padChar) {
		StringBuilder sb = new StringBuilder();
		for (int i = value.length(); i < len; i++)
			sb.append(padChar);
		return sb.append(value).toString();
	}
}
