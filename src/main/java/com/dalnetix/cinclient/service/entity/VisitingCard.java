/*
 * Holds a user's profile card. The constructor taking a CinMessage fills it by scanning header
 * types 65 to 80. Getters and setters expose each field, and buildUpdateBody turns the editable
 * fields back into an outgoing message. Numeric fields use -1 to mean unset, and string fields and
 * horoscope use null. buildUpdateBody leaves out unset fields, so only values that were parsed or
 * set are sent. The mobile number, portrait version, mood update time, voice mood version,
 * background, user id and card version are never written by buildUpdateBody.
 */
package com.dalnetix.cinclient.service.entity;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;

public class VisitingCard {
	
	
	public VisitingCard() {
		
	}
		
	public VisitingCard(long userid){
		this._userid=userid;
	}
	
	/**
	 * Walks every header in order. Header types not listed are ignored, and a repeated type
	 * overwrites the earlier value, so the last one wins. Fields whose header is absent keep their
	 * defaults (-1 or null).
	 */
	public VisitingCard(CinMessage cinMessage){
		for(CinHeader head:cinMessage.getHeaders()){
			switch(head.getType()){
			case 65: // mobile number
				_mobileNum=head.getInt64();
				break;
			case 66: // nick name
				_name=head.getString();
				break;
			case 67: // mood
				mood=head.getString();
				break;
			case 68: // gender
				// Gender and horoscope use only the first byte of the raw value, so the value
				// needs at least one byte. The cast keeps the byte's sign, so a byte of 0xFF
				// becomes -1, which is the same as unset.
				gender=(int)head.getValue()[0];
				break;
			case 69: // province
				province=head.getString();
				break;
			case 70: // city
				city=head.getString();
				break;
			case 71: // portrait version
				portraitVersion=head.getInt64();
				break;
			case 72: // mood update time
				moodUpdateTime=head.getInt64();
				break;
			case 73: // horoscope
				horoscope=head.getValue()[0];
				break;
			case 74: // age
				// Narrows the 64-bit value to int, so values beyond the int range wrap.
				age=(int)head.getInt64();
				break;
			case 75: // birthday
				birthday=head.getInt64();
				break;
			case 78: // voice mood version
				voiceMoodVersion=head.getInt64();
				break;
			case 80: // background
				background=head.getInt64();
				break;
			}
		}
		
	}
	
	public long getPortraitVersion() {
		return portraitVersion;
	}
	public long getMoodUpdateTime() {
		return moodUpdateTime;
	}
	/**
	 * -1 is the unset marker for these numeric fields; buildUpdateBody skips age and birthday
	 * while they hold it.
	 */
	int age=-1;
	long birthday=-1;
	public long getVoiceMoodVersion() {
		return voiceMoodVersion;
	}
	long portraitVersion=-1;
	long moodUpdateTime=-1;
	long voiceMoodVersion=-1;
		
	long _mobileNum=-1;//手机号
	long _userid=-1;
	long  background=-1;
	
	String _name;//姓名
	String mood;//心情
	int  gender=-1;//性别
	
	String province; //省份
	String city; //城市
	/**
	 * Starts at 0 rather than -1 and is neither parsed nor sent; only its setter changes it.
	 */
	long visitingCardVersion=0;	
	/**
	 * Boxed so that null can mean unset, since every byte value, including -1, is a possible
	 * horoscope payload.
	 */
	Byte horoscope;
	
		
	
	
	/**
	 * Builds a method-1 message with one header per set field. Name, province and city are skipped
	 * when null or empty. Mood is skipped only when null, so an empty mood string is still sent.
	 */
	public CinMessage buildUpdateBody() {
		CinMessage body = new CinMessage(
				(byte) 1);
		if(null!=_name &&!"".equals(_name))
		body.addHeader(new CinHeader(
				(byte) 66, _name));
		if(null!=mood)
		body.addHeader(new CinHeader(
				(byte) 67, mood));
		if(-1!=gender)
		body.addHeader(new CinHeader(
				(byte) 68, gender));
		if(null!=province &&!"".equals(province))
		body.addHeader(new CinHeader(
				(byte) 69, province));
		if(null!=city &&!"".equals(city))
		body.addHeader(new CinHeader(
				(byte) 70, city));
		if(-1!=age)
		body.addHeader(new CinHeader(
				(byte) 74, age));
		if(null!=horoscope)
		body.addHeader(new CinHeader(
				(byte) 73, horoscope.byteValue()));
		if(-1!=birthday)
		body.addHeader(new CinHeader(
				(byte) 75, birthday));
		return body;
	}
	
	
	
	
	public int getAge() {
		return age;
	}
	
	public long getBackground() {
		return background;
	}
	
	
	public long getBirthday() {
		return birthday;
	}
	public String getCity() {
		return city;
	}
	
	public int getGender() {
		return gender;
	}
	
	public Byte getHoroscope() {
		return horoscope;
	}
	
	public long getMobileNum() {
		return _mobileNum;
	}
	
	public String getMood() {
		return mood;
	}
	
	public String getName() {
		return _name;
	}
	
	public String getProvince() {
		return province;
	}
	
	public long getUserid() {
		return _userid;
	}
	
	public long getVisitingCardVersion() {
		return visitingCardVersion;
	}
	
	public void setAge(int age) {
		this.age = age;
	}
	
	public void setBackground(long background) {
		this.background = background;
	}
	
	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	
	public void setGender(int gender) {
		this.gender = gender;
	}
	public void setHoroscope(Byte horoscope) {
		this.horoscope = horoscope;
	}
	public void setMobileNum(long mobileNum) {
		this._mobileNum = mobileNum;
	}
	public void setMood(String mood) {
		this.mood = mood;
	}
	public void setMoodUpdateTime(long moodUpdateTime) {
		this.moodUpdateTime = moodUpdateTime;
	}
	public void setName(String name) {
		this._name = name;
	}
	public void setPortraitVersion(long portraitVersion) {
		this.portraitVersion = portraitVersion;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public void setUserid(long userid) {
		this._userid = userid;
	}
	public void setVisitingCardVersion(long visitingCardVersion) {
		this.visitingCardVersion = visitingCardVersion;
	}
	public void setVoiceMoodVersion(long voiceMoodVersion) {
		this.voiceMoodVersion = voiceMoodVersion;
	}

}
