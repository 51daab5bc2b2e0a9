/*
 * Passes strings or byte arrays straight to android.util.Base64.decode with the caller's flags.
 */
package com.icbc.util;

import android.util.Base64;

// Base64 解码
public class ByteCodec {

	public static byte[] decode(String str, int flags) {
		return Base64.decode(str, flags);
	}

	public static byte[] decode(byte[] input, int flags) {
		return Base64.decode(input, flags);
	}
}
