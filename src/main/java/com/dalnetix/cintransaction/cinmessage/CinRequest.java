package com.dalnetix.cintransaction.cinmessage;

/**
 * A request; Event (header 13) and From (header 1) point at the first header of their type.
 */
public class CinRequest extends CinMessage {
	public CinHeader Event;
	public CinHeader From;

	public CinRequest(byte method) {
		super(method);
	}

	@Override
	public void addHeader(CinHeader header) {
		super.addHeader(header);
		if (header.isTypeOf((byte) 13) && Event == null)
			Event = header;
		if (header.isTypeOf((byte) 1) && From == null)
			From = header;
	}

	public boolean isMethod(byte method) {
		return getMethod() == method;
	}
}
