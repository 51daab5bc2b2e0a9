/*
 * Holds one command's bytes and the status words a response must carry to count as accepted.
 */
package com.icbc.mpay.iccard;

import java.util.ArrayList;
import java.util.List;

/**
 * 指令APDU及其可接受的状态字；未登记状态字时只接受 9000
 */
public class CommandAPDU {
	private byte[] buffer;
	private List<String> respCodes = new ArrayList<String>();

	public CommandAPDU(byte[] apdu) {
		this.buffer = apdu;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public int getByte(int i) {
		return buffer[i] & 0xFF;
	}

	public void AddRespCode(String sw) {
		// Stored codes are upper-cased, but containsRespCode compares its argument as given, so
		// callers must pass uppercase text.
		respCodes.add(sw.toUpperCase());
	}

	public boolean containsRespCode(String sw) {
		return respCodes.isEmpty() ? "9000".equals(sw) : respCodes.contains(sw);
	}
}
