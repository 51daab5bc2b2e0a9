// Stand-in for the bank IM server's URL-parameter cipher (not available): DES over the UTF-8 text
// with a key taken from the MD5 of the given key parts, as upper-case hex; encryptFixed uses the
// fixed key of the channel. decrypt is the inverse for the stand-in server.
package com.icbc.mims.thirdparty.filter.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MimsDes {
	private static final String[] FIXED_KEY = { "IM" };

	public static String encrypt(String plain, String[] keys) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, keys).doFinal(plain.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : out) {
				hex.append(String.format("%02X", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encryptFixed(String plain) {
		return encrypt(plain, FIXED_KEY);
	}

	public static String decrypt(String hex, String[] keys) throws Exception {
		byte[] in = new byte[hex.length() / 2];
		for (int i = 0; i < in.length; i++) {
			in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(cipher(Cipher.DECRYPT_MODE, keys).doFinal(in), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String[] keys) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		for (String k : keys) {
			md5.update(String.valueOf(k).getBytes(StandardCharsets.UTF_8));
			md5.update((byte) 0);
		}
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(md5.digest(), 0, 8, "DES"));
		return c;
	}
}
