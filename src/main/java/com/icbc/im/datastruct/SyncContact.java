package com.icbc.im.datastruct;

/** A phone-book mobile number as matched by the IM server. */
public class SyncContact {
	private long mobile;
	private long userId;
	private String name;
	private boolean registered;
	private boolean local;
	private boolean imServiceOpen;

	public long getMobile() {
		return mobile;
	}

	public void setMobile(long mobile) {
		this.mobile = mobile;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The number has an IM account. */
	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

	/** The number's IM user is already a friend. */
	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public boolean isImServiceOpen() {
		return imServiceOpen;
	}

	public void setImServiceOpen(boolean imServiceOpen) {
		this.imServiceOpen = imServiceOpen;
	}
}
