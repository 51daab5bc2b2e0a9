/*
 * Holds one accepted value from TLVParser; only code in this package can create one.
 */
package com.cylalix.utils.tlv.libs;

public class TLV {
	private final byte[] data;

	TLV(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
