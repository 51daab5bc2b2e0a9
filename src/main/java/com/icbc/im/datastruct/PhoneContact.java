/*
 * Plain record of a contact suggestion or friend request. The type and syncStatus codes from the
 * class comment are plain ints, nothing here checks them, and type and syncStatus can be set
 * independently of each other. name, message and phoneNumber are kept exactly as given.
 */
package com.icbc.im.datastruct;

/**
 * A contact suggestion or friend request: type 1 phone-book contact with an IM account, 4 friend
 * request; syncStatus 2 request pending, 3 friend.
 */
public class PhoneContact {
	private long id;
	private int type;
	private long userId;
	private String name;
	private String message;
	private String phoneNumber;
	private int source;
	private int syncStatus;
	private long lastTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(int syncStatus) {
		this.syncStatus = syncStatus;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
}
