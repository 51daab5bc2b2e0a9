/*
 * A mutable holder for one picked note, filled field by field through setters with no checks or
 * defaults beyond Java's own. Numbers and bytes start at 0, and text and media start at null until
 * set. Nothing enforces which of the message, image or voice is filled.
 */
package com.dalnetix.cinclient.service.entity;

import com.dalnetix.cinclient.dialog.ClientImage;
import com.dalnetix.cinclient.dialog.ClientVoice;

/**
 * A picked note: who wrote it, when, and its text, picture or voice.
 */
public class CinNoteInfo {
	/**
	 * All four longs read 0 until their setters run, so 0 cannot be told apart from unset.
	 */
	private long userId, noteId, dateTime, portraitVersion;
	/**
	 * Both bytes are raw codes with no named constants here.
	 */
	private byte noteOrigin, type;
	/**
	 * All text fields are null until set; readers should not assume a name or URL is present.
	 */
	private String noteURL, name, gender, province, noteMessage;
	/**
	 * Image and voice are each null unless set, and nothing prevents both being set at once.
	 * Callers should null-check before use.
	 */
	private ClientImage noteImage;
	private ClientVoice noteVoice;

	public long getUserId() { return userId; }
	public void setUserId(long userId) { this.userId = userId; }
	public long getNoteId() { return noteId; }
	public void setNoteId(long noteId) { this.noteId = noteId; }
	public long getDateTime() { return dateTime; }
	public void setDateTime(long dateTime) { this.dateTime = dateTime; }
	public byte getNoteOrigin() { return noteOrigin; }
	public void setNoteOrigin(byte noteOrigin) { this.noteOrigin = noteOrigin; }
	public String getNoteURL() { return noteURL; }
	public void setNoteURL(String noteURL) { this.noteURL = noteURL; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getGender() { return gender; }
	public void setGender(String gender) { this.gender = gender; }
	public String getProvince() { return province; }
	public void setProvince(String province) { this.province = province; }
	public long getPortraitVersion() { return portraitVersion; }
	public void setPortraitVersion(long portraitVersion) { this.portraitVersion = portraitVersion; }
	public byte getType() { return type; }
	public void setType(byte type) { this.type = type; }
	public String getNoteMessage() { return noteMessage; }
	public void setNoteMessage(String noteMessage) { this.noteMessage = noteMessage; }
	public ClientImage getNoteImage() { return noteImage; }
	public void setNoteImage(ClientImage noteImage) { this.noteImage = noteImage; }
	public ClientVoice getNoteVoice() { return noteVoice; }
	public void setNoteVoice(ClientVoice noteVoice) { this.noteVoice = noteVoice; }
}
