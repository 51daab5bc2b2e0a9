package com.dalnetix.cintransaction.cinmessage;

import java.nio.charset.StandardCharsets;

/**
 * One typed header: a type byte and its raw value. Numbers travel as minimal little-endian bytes,
 * so getValue()[0] is always the low byte; text travels as UTF-8.
 */
public class CinHeader {
	private final byte type;
	private byte[] value;

	public CinHeader(byte type, long value) {
		this.type = type;
		setInt64(value);
	}

	public CinHeader(byte type, byte value) {
		this(type, new byte[] { value });
	}

	public CinHeader(byte type, String value) {
		this(type, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
	}

	public CinHeader(byte type, byte[] value) {
		this.type = type;
		this.value = value == null ? new byte[0] : value;
	}

	public byte getType() {
		return type;
	}

	public byte[] getValue() {
		return value;
	}

	public boolean isTypeOf(byte type) {
		return this.type == type;
	}

	/**
	 * Unsigned little-endian value of up to 8 bytes: [0x80] reads 128, eight 0xFF bytes read -1.
	 */
	public long getInt64() {
		long v = 0;
		for (int i = Math.min(value.length, 8) - 1; i >= 0; i--)
			v = (v << 8) | (value[i] & 0xFF);
		return v;
	}

	public String getString() {
		return new String(value, StandardCharsets.UTF_8);
	}

	/**
	 * 0 is one zero byte; a negative value takes all 8 bytes.
	 */
	public void setInt64(long v) {
		int n = 1;
		while (n < 8 && (v >>> (8 * n)) != 0)
			n++;
		value = new byte[n];
		for (int i = 0; i < n; i++)
			value[i] = (byte) (v >>> (8 * i));
	}
}
