package com.icbc.im.datastruct.message;

import com.icbc.im.datastruct.ChatSession;

/**
 * A bank notice (icbcnotice) with its menu links; stored as a type 5 menu message.
 */
public class BusinessMessage extends MenuMessage {
	public BusinessMessage(ChatSession ctx) {
		super(ctx);
	}
}
