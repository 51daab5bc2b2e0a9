/*
 * Chat dialog of type 3 that hands text, image, click and incoming messages straight to
 * ChatDialog. Its own work is sendRelayMessage, which builds a notify message, stores it in the
 * given session, refreshes that session through the session manager and reports it to the
 * listener.
 */
package com.icbc.im.datastruct;

import com.dalnetix.cinclient.dialog.ClientMessage;
import com.icbc.im.application.AppContext;
import com.icbc.im.datastruct.message.ImageMessage;
import com.icbc.im.datastruct.message.NotifyMessage;
import com.icbc.im.datastruct.message.QuestionOption;
import com.icbc.im.datastruct.message.SentQuestionMessage;
import com.icbc.im.datastruct.message.TextMessage;

import java.util.ArrayList;

public class AiChat extends ChatDialog {

	public AiChat() {
		super();
		// Type 3 is the value ChatSession.resolveChatId checks before casting a session back to
		// AiChat.
		setType(3);
	}

	@Override
	public TextMessage createTextMessage(String text) {
		return super.createTextMessage(text);
	}

	@Override
	public ImageMessage createImageMessage(String path, String name, byte[] data, String url) {
		return super.createImageMessage(path, name, data, url);
	}

	@Override
	public SentQuestionMessage sendClickMessage(String msgId, String eventCode,
	                                            ArrayList<QuestionOption> questionOptions, byte[] data) {
		return super.sendClickMessage(msgId, eventCode, questionOptions, data);
	}

	@Override
	public void onICBCMessageReceived(ClientMessage clientMessage, String id, byte[] data) {
		super.onICBCMessageReceived(clientMessage, id, data);
	}

	@Override
	public NotifyMessage sendRelayMessage(String msg, ChatSession session) {
		// The message belongs to the session passed in, not to this chat, and the relay text
		// travels in the extra-info field.
		NotifyMessage message = new NotifyMessage(session);

		long now = System.currentTimeMillis();
		message.setServerTime(now);
		// The timestamp field carries this chat's id and the sent-time field carries the current
		// user id, so readers must look for them there.
		message.setTimestamp(getChatId());
		message.setSentTime(AppContext.getInstance().getUserSettings().userId);

		message.setExtraInfo(msg);
		message.setSendStatus(2);
		message.setChatType(5);

		// Passing true counts the message and persists it before the session record is updated.
		session.addMessage(message, true);
		AppContext.getInstance().getSessionManager().updateSession(session);
		// The listener may be unset; the message is still returned.
		if (listener != null)
		   listener.onMessage(message);
		return message;
	}
}
