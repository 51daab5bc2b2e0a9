/*
 * Holds the title, link, description and a second content string of a card message in a chat
 * session, and tags itself with type code 11 when it is built. It implements the client's message
 * event interface, so the client can report the send results for it.
 */
package com.icbc.im.datastruct.message;

import com.dalnetix.cinclient.dialog.ClientMessage;
import com.dalnetix.cinclient.dialog.Event4Message;
import com.icbc.im.datastruct.ChatSession;

public class CardMessage extends BaseMessage implements Event4Message {
	/**
	 * Client message passed in through setMessage and kept next to the card fields.
	 */
	private ClientMessage m;

	private String content2;

	private String title;
	private String url;
	private String description;

	public CardMessage(ChatSession context) {
		super(context);

		this.setType(11);
	}

	public String getContent2() {
		return content2;
	}

	public void setMessage(ClientMessage m) {
		this.m = m;
	}

	/**
	 * The value passed is stored as content2 and returned by getContent2.
	 */
	public void setContent2(String content1) {
		this.content2 = content1;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}


	@Override
	public void sendFailed() {

	}

	@Override
	public void sendOK(ClientMessage msg, long msgtime) {

	}

	@Override
	public void onSendMessageFailedNeedPicVerify(ClientMessage arg0) {

	}

	@Override
	public void onSendMessageFailedOverQuota(ClientMessage arg0) {

	}

	@Override
	public void onSendMessageToBlackFriend(ClientMessage arg0, long arg1) {

	}

	@Override
	public void setMobileNo() {

	}

}
