/*
 * Carries one transfer packet: a message id, data bytes, an optional thumbnail and file metadata.
 * The three-argument constructor sets the id, data and thumbnail, and setters fill the other
 * fields; only the id and data have getters.
 */
package com.icbc.im.datastruct;

public class PacketPayload {
	private long messageId;
	private byte[] data;
	private byte[] thumbnail;
	private String fileName;
	private String mimeType;
	private String url;
	private long offset;

	public PacketPayload() {
	}

	public PacketPayload(long id, byte[] data, byte[] thumbnail) {
		messageId = id;
		this.data = data;
		this.thumbnail = thumbnail;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setOffset(long limit) {
		offset = limit;
	}

	public void setFileName(String name) {
		fileName = name;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public byte[] getData() {
		return data;
	}

	public void setMimeType(String type) {
		mimeType = type;
	}
}
