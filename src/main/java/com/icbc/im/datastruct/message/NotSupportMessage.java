package com.icbc.im.datastruct.message;

import com.icbc.im.datastruct.ChatSession;

/**
 * A message kind this client cannot show; content2 holds the encoded id of the message it answers.
 */
public class NotSupportMessage extends ExtraMessage {
	public NotSupportMessage(ChatSession context) {
		super(context);
	}
}
