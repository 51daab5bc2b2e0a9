package com.dalnetix.cinclient;

import java.util.UUID;

public class CinHelper {
	/**
	 * 16 random bytes, the length every message id has.
	 */
	public static byte[] getUUID() {
		UUID u = UUID.randomUUID();
		byte[] b = new byte[16];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (u.getMostSignificantBits() >>> (56 - 8 * i));
			b[8 + i] = (byte) (u.getLeastSignificantBits() >>> (56 - 8 * i));
		}
		return b;
	}

	/**
	 * Group ids are 3000000000 to 3999999999, apart from user and public account ids.
	 */
	public static boolean isGroupId(long id) {
		return id >= 3000000000L && id < 4000000000L;
	}

	public static String bytes2String(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
