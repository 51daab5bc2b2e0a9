/*
 * Chat-session message that only tags itself with type code 20.
 */
package com.icbc.im.datastruct.message;

import com.icbc.im.datastruct.ChatSession;

public class NotifyMessage extends BaseMessage {
	public NotifyMessage(ChatSession context) {
		super(context);

		this.setType(20);
	}
}
