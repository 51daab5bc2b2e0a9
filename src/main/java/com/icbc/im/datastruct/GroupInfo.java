/*
 * Holds a group chat's fields as plain values, plus a list of pending notice texts.
 * SessionCache.saveGroupInfo writes the id, title, creator, sizes, flag and version, while
 * portrait and the pending list stay in memory only.
 */
package com.icbc.im.datastruct;

import java.util.ArrayList;

/** A group chat's data: name, creator, size, portrait, own flags and version. */
public class GroupInfo {
	private long groupId;
	private String title;
	private long creatorId;
	private long maxMember;
	private long memberCount;
	private long portrait;
	/**
	 * SessionCache saves the flag as a whole long; nothing here reads its bits.
	 */
	private long flag;
	private long version;
	/** System notices of the group not yet stored as messages. */
	private final ArrayList<String> pendingMessages = new ArrayList<String>();

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	public long getMaxMember() {
		return maxMember;
	}

	public void setMaxMember(long maxMember) {
		this.maxMember = maxMember;
	}

	public long getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(long memberCount) {
		this.memberCount = memberCount;
	}

	public long getPortrait() {
		return portrait;
	}

	public void setPortrait(long portrait) {
		this.portrait = portrait;
	}

	public long getFlag() {
		return flag;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it affect this group; because the
	 * field is final, every caller sees the same list.
	 */
	public ArrayList<String> getPendingMessages() {
		return pendingMessages;
	}
}
