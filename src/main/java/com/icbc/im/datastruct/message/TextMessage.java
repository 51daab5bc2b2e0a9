/*
 * Represents a text message in a chat session and reacts to the client's send results for it. On
 * both outcomes it copies the id of the stored ClientMessage into its data, sets chat type 2
 * (success) or 3 (failure) and dispatches. Success also takes a positive server time and counts a
 * text send in the data-flow settings.
 */
package com.icbc.im.datastruct.message;

import com.dalnetix.cinclient.dialog.ClientMessage;
import com.dalnetix.cinclient.dialog.Event4Message;
import com.icbc.im.application.AppContext;
import com.icbc.im.datastruct.ChatSession;
import com.icbc.im.setting.DataFlowSetting.MsgType;
import com.icbc.im.utils.DebugLog;

public class TextMessage extends BaseMessage implements Event4Message {
	private ClientMessage message;

	public TextMessage(ChatSession context) {
		super(context);

		this.setType(1);
	}

	public ClientMessage getMessage() {
		return this.message;
	}

	public void setMessage(ClientMessage m) {
		this.message = m;
	}

	@Override
	public void sendFailed() {
		DebugLog.log("发送文本消息sendFailed");
		// setMessage must be called before any send callback, because both callbacks read the id
		// from the stored message, not from their argument.
		this.setData(this.message.getMessageId());

		this.setChatType(3);
		this.dispatch();
	}

	@Override
	public void sendOK(ClientMessage msg, long msgtime) {
		DebugLog.log("发送文本消息sendOK");
		this.setData(this.message.getMessageId());

		this.setChatType(2);

		// A msgtime of zero or less keeps the current server time.
		if (msgtime > 0) {
			this.setServerTime(msgtime);
		}

		this.dispatch();
		AppContext.getInstance().getSettingsManager().dataFlowSetting.record(MsgType.text, true);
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
