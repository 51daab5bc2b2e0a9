package com.dalnetix.cintransaction.cinmessage;

/**
 * A response; its code is the status, e.g. -128 (0x80) OK, -79 (0xB1) processing.
 */
public class CinResponse extends CinMessage {
	public CinResponse(byte status) {
		super(status);
	}

	public boolean isResponseCode(byte status) {
		return getMethod() == status;
	}

	public byte getStatusCode() {
		return getMethod();
	}
}
