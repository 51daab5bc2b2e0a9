/*
 * Wraps a response byte array, treating null as empty, and splits off the last two bytes as the
 * status word.
 */
package com.icbc.mpay.iccard;

/**
 * 响应APDU：数据加两字节状态字；空或不足两字节时状态字为 0
 */
public class ResponseAPDU {
	private byte[] buffer;

	public ResponseAPDU(byte[] resp) {
		this.buffer = resp == null ? new byte[0] : resp;
	}

	public int sw() {
		int n = buffer.length;
		return n < 2 ? 0 : ((buffer[n - 2] & 0xFF) << 8) | (buffer[n - 1] & 0xFF);
	}

	public int getByte(int i) {
		return buffer[i] & 0xFF;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public byte[] data() {
		// Math.max(0, ...) keeps a one-byte buffer from producing a negative array size.
		byte[] d = new byte[Math.max(0, buffer.length - 2)];
		System.arraycopy(buffer, 0, d, 0, d.length);
		return d;
	}

	public int getLength() {
		return buffer.length;
	}
}
