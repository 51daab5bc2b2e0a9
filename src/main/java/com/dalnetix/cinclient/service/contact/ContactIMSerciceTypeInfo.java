/*
 * Reads one contact entry from a parsed body message, taking the entry type from the message's
 * method byte. Each header it finds is decoded as an unsigned little-endian number. Absent headers
 * leave 0.
 */
package com.dalnetix.cinclient.service.contact;

import com.dalnetix.cintransaction.cinmessage.CinMessage;

/**
 * One uploaded phone contact. Its type (1 delete, 2 add) is the body's method; header 1 mobile,
 * 2 user id, 3 status (1 = registered).
 */
public class ContactIMSerciceTypeInfo {
	private byte type;
	private long mobileNo;
	private long userId;
	private long status;

	public ContactIMSerciceTypeInfo() {
	}

	public ContactIMSerciceTypeInfo(CinMessage msg) {
		// The type comes from the message code, not a header, so a body built with method 2 reads
		// as type 2.
		type = msg.getMethod();
		if (msg.containsHeader((byte) 1))
			mobileNo = msg.getHeader((byte) 1).getInt64();
		if (msg.containsHeader((byte) 2))
			userId = msg.getHeader((byte) 2).getInt64();
		if (msg.containsHeader((byte) 3))
			status = msg.getHeader((byte) 3).getInt64();
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public long getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(long mobileNo) {
		this.mobileNo = mobileNo;
	}

	public long getUserId() {
		return userId;
	}

	/**
	 * Returns the header 3 value, 0 when that header was absent.
	 */
	public long getStstus() {
		return status;
	}
}
