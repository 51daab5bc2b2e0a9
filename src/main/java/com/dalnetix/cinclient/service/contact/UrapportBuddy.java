/*
 * Keeps a contact's user id, mobile and name from a body message and rebuilds request messages
 * from them. -1 marks an id or mobile that was never seen.
 */
package com.dalnetix.cinclient.service.contact;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;

/**
 * A contact on the service: user id in header 64 (or 1 in block-list bodies), mobile in 65, name
 * in 66.
 */
public class UrapportBuddy {
	private long userId = -1;
	private long mobile = -1;
	private String name;

	public UrapportBuddy(CinMessage msg) {
		parseFromMsg(msg);
	}

	public void parseFromMsg(CinMessage msg) {
		// Headers are scanned in order, and a later header of the same kind overwrites an earlier
		// one. When both 1 and 64 occur, whichever comes last sets the user id.
		for (CinHeader h : msg.getHeaders()) {
			if (h.isTypeOf((byte) 1) || h.isTypeOf((byte) 64))
				userId = h.getInt64();
			else if (h.isTypeOf((byte) 65))
				mobile = h.getInt64();
			else if (h.isTypeOf((byte) 66))
				name = h.getString();
		}
	}

	public long getUserId() {
		return userId;
	}

	public CinMessage getMsg4Get() {
		// Builds a method 1 message. Only positive values are written, so an unset -1 or a 0 id or
		// mobile is left out.
		CinMessage m = new CinMessage((byte) 1);
		if (userId > 0)
			m.addHeader(new CinHeader((byte) 64, userId));
		if (mobile > 0)
			m.addHeader(new CinHeader((byte) 65, mobile));
		return m;
	}

	public CinMessage getMsg4Add() {
		CinMessage m = getMsg4Get();
		// The add message is the get message plus header 66, written only when a name was parsed.
		if (name != null)
			m.addHeader(new CinHeader((byte) 66, name));
		return m;
	}
}
