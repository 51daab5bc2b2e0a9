/*
 * Decodes a friend entry from a parsed body, reading each of headers 1 to 5 only when present. The
 * setters let code build an entry by hand. Numbers go through CinHeader.getInt64 and text through
 * UTF-8 decoding.
 */
package com.dalnetix.cinclient.service.contact;

import com.dalnetix.cintransaction.cinmessage.CinMessage;

/**
 * A friend entry; in a body: header 1 user id, 2 local name, 3 friend type, 4 version, 5 verify
 * message.
 */
public class FriendBodyInfo {
	private long userId;
	/**
	 * Starts at -1 rather than 0 so an entry without header 3 is distinguishable from a friend
	 * type of 0.
	 */
	private long friendTypeInfo = -1;
	/**
	 * Stays 0 when header 4 is missing. Example: header 4 bytes [0x05, 0x01] read as 0x0105 = 261.
	 */
	private long version;
	/**
	 * The name and verify text stay null when their headers are absent.
	 */
	private String localname;
	private String verifyMsg;

	public FriendBodyInfo() {
	}

	public FriendBodyInfo(CinMessage msg) {
		if (msg.containsHeader((byte) 1))
			userId = msg.getHeader((byte) 1).getInt64();
		if (msg.containsHeader((byte) 2))
			localname = msg.getHeader((byte) 2).getString();
		if (msg.containsHeader((byte) 3))
			friendTypeInfo = msg.getHeader((byte) 3).getInt64();
		if (msg.containsHeader((byte) 4))
			version = msg.getHeader((byte) 4).getInt64();
		if (msg.containsHeader((byte) 5))
			verifyMsg = msg.getHeader((byte) 5).getString();
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * -1 while unset.
	 */
	public long getFriendTypeInfo() {
		return friendTypeInfo;
	}

	public void setFriendTypeInfo(long friendTypeInfo) {
		this.friendTypeInfo = friendTypeInfo;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public String getLocalname() {
		return localname;
	}

	public void setLocalname(String localname) {
		this.localname = localname;
	}

	public String getVerifyMsg() {
		return verifyMsg;
	}

	public void setVerifyMsg(String verifyMsg) {
		this.verifyMsg = verifyMsg;
	}
}
