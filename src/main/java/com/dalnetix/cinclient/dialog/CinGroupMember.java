/*
 * Holds one group member's fields as a mutable bean, with -1 for unset numbers and null for unset
 * strings. CinGroup relies on those defaults: it omits -1 or null fields from update requests and
 * leaves them as they are when a reply lacks the matching header.
 */
package com.dalnetix.cinclient.dialog;

/**
 * 群成员类型
 *
 */
public class CinGroupMember {

	/**
	 * 群成员id 
	 */
	private long _userId = -1;
	
	/**
	 * 群成员昵称
	 */
	private String _userName = null;
	
	/**
	 * 在分组中的昵称
	 */
	private String _groupNickName = null;
	
	/**
	 * 群成员类型
	 */
	private long _groupInfoType = -1;
	
	/**
	 * 头像
	 */
	private long _portrait = -1;
	
	/**
	 * 成员权限
	 */
	private long _ability = -1;

	public long getAbility() {
		return _ability;
	}

	public long getGroupInfoType() {
		return _groupInfoType;
	}

	public String getGroupNickName() {
		return _groupNickName;
	}

	public long getPortrait() {
		return _portrait;
	}

	public long getUserId() {
		return _userId;
	}

	public String getUserName() {
		return _userName;
	}

	public void setAbility(long ability) {
		_ability = ability;
	}

	public void setGroupInfoType(long groupInfoType) {
		_groupInfoType = groupInfoType;
	}

	public void setGroupNickName(String groupNickName) {
		_groupNickName = groupNickName;
	}

	public void setPortrait(long portrait) {
		_portrait = portrait;
	}

	public void setUserId(long userId) {
		_userId = userId;
	}
	
	public void setUserName(String userName) {
		_userName = userName;
	}

	/**
	 * Lists every field, including unset -1 and null values, for tracing.
	 */
	@Override
	public String toString() {
		return "CinGroupMember [_userId=" + _userId + ", _userName=" + _userName
				+ ", _groupNickName=" + _groupNickName + ", _groupInfoType="
				+ _groupInfoType + ", _portrait=" + _portrait + ", _ability="
				+ _ability + "]";
	}
}
