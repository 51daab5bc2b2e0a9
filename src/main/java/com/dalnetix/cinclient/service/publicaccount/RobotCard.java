/*
 * Holds a public account's card. parseFromMsg maps each header type named by the constants to one
 * field. PublicAccountManager builds these cards from search and card-fetch responses, and may set
 * the user id afterwards. Each memo header is stored both in its own field and, in arrival order,
 * in the memos list.
 */
package com.dalnetix.cinclient.service.publicaccount;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;

import java.util.ArrayList;
import java.util.List;

public class RobotCard {
	/**
	 * Wire header types that parseFromMsg recognises; a header type not listed here is dropped
	 * when parsing.
	 */
	public static final byte RobotCard_Head_UserId = 0x01;
	public static final byte RobotCard_Head_UserName = 0x02;
	public static final byte RobotCard_Head_Name = 0x42;
	public static final byte RobotCard_Head_Introduction = 0x43;
	public static final byte RobotCard_Head_IsICBCRobot = 0x44;
	public static final byte RobotCard_Head_Memo1 = 0x45;
	public static final byte RobotCard_Head_Memo2 = 0x46;
	public static final byte RobotCard_Head_Memo3 = 0x49;
	public static final byte RobotCard_Head_Memo4 = 0x4A;
	public static final byte RobotCard_Head_PortraitVersion = 0x47;
	public static final byte RobotCard_Head_Memo5 = 0x4E;
	private long userId = -1;
	private String _name = null;
	private String introduction = null;

	private long isICBCRobot = -1;

	private byte[] memo1;
	private byte[] memo2;
	
	private byte[] memo3;

	private byte[] memo4;
	private byte[] memo5;
	
	private long portraitVersion = -1;

	/**
	 * Collects memo values in arrival order, not by memo number; headers Memo3 then Memo1 give the
	 * list [memo3, memo1]. A duplicate memo header is appended twice, while its single field keeps
	 * only the last value.
	 */
	private List<byte[]> memos = new ArrayList<byte[]>();
	
	public RobotCard(){
		
	}


	public RobotCard(CinMessage cin) {
		this.parseFromMsg(cin);
	}

	/**
	 * Unknown header types are ignored. The name is taken from whichever of types 0x42 and 0x02
	 * comes last.
	 */
	private void parseFromMsg(CinMessage cin) {
		for (CinHeader head : cin.getHeaders()) {
			switch (head.getType()) {
			case RobotCard_Head_UserId:
				userId = head.getInt64();
				break;
			case RobotCard_Head_Name:
			case RobotCard_Head_UserName:
				_name = head.getString();
				break;
			case RobotCard_Head_Introduction:
				introduction = head.getString();
				break;
			case RobotCard_Head_IsICBCRobot:
				isICBCRobot = head.getInt64();
				break;
			case RobotCard_Head_Memo1:
				memo1 = head.getValue();
				memos.add(memo1);
				break;
			case RobotCard_Head_Memo2:
				memo2 = head.getValue();
				memos.add(memo2);
				break;
			case RobotCard_Head_Memo3:
				memo3 = head.getValue();
				memos.add(memo3);
				break;
			case RobotCard_Head_Memo4:
				memo4 = head.getValue();
				memos.add(memo4);
				break;
			case RobotCard_Head_Memo5:
				memo5 = head.getValue();
				memos.add(memo5);
				break;
			case RobotCard_Head_PortraitVersion:
				portraitVersion = head.getInt64();
				break;
			}
		}
	}

	public String getIntroduction() {
		return introduction;
	}

	public long getIsICBCRobot() {
		return isICBCRobot;
	}

	/**
	 * 
	 * @return  List<byte[]> is  List of Byte arrays 
	 */
	public List<byte[]>  getMemos() {
		// Returns the card's own list, so any change the caller makes alters this card.
		return memos;
	}

	public String getName() {
		return _name;
	}

	public long getPortraitVersion() {
		return portraitVersion;
	}

	public long getUserId() {
		return userId;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setIsICBCRobot(long isICBCRobot) {
		this.isICBCRobot = isICBCRobot;
	}
	
	/**
	 * Replaces only the list; the individual memo fields keep whatever was parsed.
	 */
	public void setMemos(List<byte[]> memos){
		this.memos=memos;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setPortraitVersion(long portraitVersion) {
		this.portraitVersion = portraitVersion;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		// Memos print by array identity, not by content, because byte arrays use the default
		// Object toString.
		return "RobotCard [userId=" + userId + ", name=" + _name
				+ ", introduction=" + introduction + ", isICBCRobot="
				+ isICBCRobot  + ", _portraitVersion=" + portraitVersion
				+ ", _memos=" + memos + "]";
	}

	

}
