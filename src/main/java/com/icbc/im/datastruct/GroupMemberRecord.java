/*
 * Plain record of one group member, identified by its group id and user id, the pair SessionCache
 * uses to save, find and delete member rows. infoType is kept as the long it is given.
 */
package com.icbc.im.datastruct;

/** One member of a group chat as stored. */
public class GroupMemberRecord {
	private long userId;
	private long groupId;
	private String nickName;
	private long infoType;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public long getInfoType() {
		return infoType;
	}

	public void setInfoType(long infoType) {
		this.infoType = infoType;
	}
}
