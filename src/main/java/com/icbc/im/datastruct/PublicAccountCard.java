/*
 * Holds a public account's card fields and its flag bits. fillFrom copies the name and
 * introduction from the server's RobotCard and parses the flags from its first memo. getFlag tests
 * one bit, and getPortraitPath builds a file path under the shared portrait directory.
 */
package com.icbc.im.datastruct;

import com.dalnetix.cinclient.service.publicaccount.RobotCard;
import com.icbc.im.config.AppPaths;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** A public account's card. flag bit 1: the account has a menu. */
public class PublicAccountCard {
	private long userId;
	private String name;
	private String introduction;
	private long version;
	private long versionCode;
	private String portraitId;
	private long flag;

	public PublicAccountCard(long userId) {
		this.userId = userId;
	}

	/** Name, introduction and flags (memo 1, as decimal text) of the server's card. */
	public void fillFrom(RobotCard robot) {
		name = robot.getName();
		introduction = robot.getIntroduction();
		List<byte[]> memos = robot.getMemos();
		// The flags are reset first, so a card without memos ends up with none set.
		flag = 0;
		if (memos != null && memos.size() > 0) {
			try {
				// E.g. a first memo reading " 1 " parses to 1, so getFlag(1) returns 1; text that
				// is not a number gives 0.
				flag = Long.parseLong(new String(memos.get(0), StandardCharsets.UTF_8).trim());
			} catch (NumberFormatException e) {
				flag = 0;
			}
		}
	}

	/** 1 when the given flag bit is set, else 0. */
	public long getFlag(long bit) {
		// E.g. flag 5 with bit 4 gives 1 and with bit 2 gives 0; a mask of several bits gives 1 if
		// any of them is set.
		return (flag & bit) != 0 ? 1 : 0;
	}

	public String getPortraitPath(long portraitId, boolean thumbnail) {
		// Uses the id passed in, not this card's portraitId; e.g. 42 with thumbnail set gives the
		// directory followed by "42_thumb.jpg".
		return AppPaths.portraitDir + portraitId + (thumbnail ? "_thumb.jpg" : "_hd.jpg");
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

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	/** Version of the account's menu. */
	public long getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(Long versionCode) {
		// Unboxing a null Long here throws NullPointerException.
		this.versionCode = versionCode;
	}

	public String getPortraitId() {
		return portraitId;
	}

	public void setPortraitId(String portraitId) {
		this.portraitId = portraitId;
	}

	public long getFlags() {
		return flag;
	}

	public void setFlags(long flag) {
		this.flag = flag;
	}
}
