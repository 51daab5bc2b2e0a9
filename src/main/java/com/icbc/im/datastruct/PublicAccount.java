/*
 * Holds one contact's fields in memory. It is built either from a bare user id or from the
 * server's FriendBodyInfo, which supplies only the id, the local name (kept as remark), the friend
 * type bits and the version. refresh then fills every other field from the contact store's saved
 * copy. mergeFlags only adds bits and never clears them.
 */
package com.icbc.im.datastruct;

import com.dalnetix.cinclient.service.contact.FriendBodyInfo;
import com.icbc.im.database.ContactStore;

/** A friend or followed public account, as kept in the contact table. */
public class PublicAccount {
	private long userId;
	private String name;
	private String nickName;
	private String remark;
	/** 1 = disabled. */
	private long status;
	/** Friend option bits, e.g. 8 = follows the account. */
	private long friendTypeInfo;
	private long version;
	private long blockFlag;
	private long updateTime;

	public PublicAccount(long userId) {
		this.userId = userId;
	}

	public PublicAccount(FriendBodyInfo info) {
		this.userId = info.getUserId();
		this.remark = info.getLocalname();
		// The other fields keep their defaults, null or 0, until they are set or refreshed.
		this.friendTypeInfo = info.getFriendTypeInfo();
		this.version = info.getVersion();
	}

	/** Adds the given option bits and returns the result. */
	public long mergeFlags(long flags) {
		// E.g. bits 1 merged with flags 8 give 9; passing 0 leaves the bits unchanged.
		friendTypeInfo |= flags;
		return friendTypeInfo;
	}

	/** Reloads the stored fields of this friend. */
	public void refresh() {
		// Reads the stored row through ContactStore.findContact, and this object's userId is kept
		// as it is.
		PublicAccount stored = ContactStore.getInstance().findContact(userId, "2", true);
		// When nothing is stored, every field keeps its current value rather than being cleared.
		if (stored != null) {
			name = stored.name;
			nickName = stored.nickName;
			remark = stored.remark;
			status = stored.status;
			friendTypeInfo = stored.friendTypeInfo;
			version = stored.version;
			blockFlag = stored.blockFlag;
			updateTime = stored.updateTime;
		}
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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getStatus() {
		return status;
	}

	public void setStatus(long status) {
		this.status = status;
	}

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

	public long getBlockFlag() {
		return blockFlag;
	}

	public void setBlockFlag(long blockFlag) {
		this.blockFlag = blockFlag;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
