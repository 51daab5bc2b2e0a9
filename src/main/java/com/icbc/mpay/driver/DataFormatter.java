/*
 * Masks the value to its low eight bits first, so a byte of -1 prints as FF.
 */
package com.icbc.mpay.driver;

public class DataFormatter {
	/** 一个字节的两位大写十六进制 */
	public static String format(int value) {
		return String.format("%02X", value & 0xFF);
	}
}
