/*
 * Carries a second content string and an extra string for a chat session, and tags itself with
 * type code 80 when it is built. Like the other message types, it implements the client's message
 * event interface, so the client can report send results to it.
 */
package com.icbc.im.datastruct.message;

import com.dalnetix.cinclient.dialog.ClientMessage;
import com.dalnetix.cinclient.dialog.Event4Message;
import com.icbc.im.datastruct.ChatSession;

public class ExtraMessage extends BaseMessage implements Event4Message {
	private ClientMessage m;

	private String content2;

	private String extra;

	public ExtraMessage(ChatSession context) {
		super(context);
		this.setType(80);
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

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public void setMobileNo() {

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
}
