/*
 * Wraps a body's bytes, stores a null string or array as an empty array, and renders the bytes as
 * UTF-8 text or hex.
 */
package com.dalnetix.cintransaction.cinmessage;

import java.nio.charset.StandardCharsets;

/**
 * Opaque body bytes; a null value is kept as an empty body.
 */
public class CinBody {
	private final byte[] value;

	public CinBody(String value) {
		this(value == null ? null : value.getBytes(StandardCharsets.UTF_8));
	}

	public CinBody(byte[] value) {
		this.value = value == null ? new byte[0] : value;
	}

	public byte[] getValue() {
		return value;
	}

	public String getString() {
		return new String(value, StandardCharsets.UTF_8);
	}

	public String toHexString() {
		StringBuilder sb = new StringBuilder();
		for (byte b : value)
			sb.append(String.format("%02X", b));
		return sb.toString();
	}
}
