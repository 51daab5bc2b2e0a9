/*
 * Holds a user id, which is -1 until set, and a list of raw byte-array messages, and prints both
 * in toString.
 */
package com.dalnetix.cinclient.dialog;

import java.util.ArrayList;

public class ICBCNotify {
	private long userId = -1;
	private ArrayList<byte[]> icbcMessages = new ArrayList<byte[]>();
	
	public ICBCNotify() {}

	/**
	 * Keeps the given list itself, so later changes made through the caller's reference show here.
	 */
	public ICBCNotify(long _userId, ArrayList<byte[]> _messages) {
		userId = _userId;
		icbcMessages = _messages;
	}

	public ArrayList<byte[]> getICBCMessage() {
		return icbcMessages;
	}

	public long getUserId() {
		return userId;
	}

	public void setICBCMessage(ArrayList<byte[]> message) {
		this.icbcMessages = message;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ICBCNotify [userId=");
		sb.append(userId);
		sb.append(", ICBCMessage=");
		// ArrayList.toString prints each byte[] by its identity hash, not by its contents.
		sb.append(icbcMessages);
		sb.append("]");
		return sb.toString();
	}
}
