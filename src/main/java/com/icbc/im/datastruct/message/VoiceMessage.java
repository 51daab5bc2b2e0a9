/*
 * Tracks one voice message made of clips streamed through a ClientVoice. To send, registerSession
 * announces the session, onSendStartOk records the id and server time and, once started is set,
 * sends the first clip. Each onSendClipOk then sends the next clip or the end marker, and
 * onSendEndOk marks the message as sent. To receive, onReceiveClip buffers each clip and passes it
 * to the dialog or group listener, and onReceiveEnd clears the buffer and reports the finished
 * voice. State changes go out through dispatch, or, before starting, through notifyListeners,
 * which saves the message first.
 */
package com.icbc.im.datastruct.message;

import com.dalnetix.cinclient.dialog.ClientMessage;
import com.dalnetix.cinclient.dialog.ClientVoice;
import com.dalnetix.cinclient.dialog.Event4Message;
import com.dalnetix.cinclient.dialog.Event4ReceiveVoice;
import com.dalnetix.cinclient.dialog.Event4SendVoice;
import com.icbc.im.application.AppContext;
import com.icbc.im.database.ChatStore;
import com.icbc.im.datastruct.ChatDialog;
import com.icbc.im.datastruct.ChatSession;
import com.icbc.im.datastruct.SessionGroup;
import com.icbc.im.setting.DataFlowSetting.MsgType;

import java.util.ArrayList;

public class VoiceMessage extends BaseMessage implements Event4Message,
		Event4ReceiveVoice, Event4SendVoice {
	private ClientVoice voice;
	private int clipCount;
	/**
	 * Index of the clip currently being sent. onSendClipOk moves it forward by one.
	 */
	private int sendIndex;
	private long dateTime;
	private String messageId;
	private long sessionId;
	private long endTime;
	private boolean notifyListener = true;

	private boolean started = false;

	/**
	 * Used in both directions: outgoing clips are read from it by index, and incoming clips are
	 * appended until onReceiveEnd clears it.
	 */
	private ArrayList<byte[]> clips = new ArrayList<byte[]>();

	private boolean finished = false;

	public VoiceMessage(ChatSession context) {
		super(context);
		this.setType(3);
	}

	public String getMessageId() {
		return messageId;
	}

	public void setVoice(ClientVoice voice) {
		this.voice = voice;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public long getSessionId() {
		return sessionId;
	}

	public void sendClip(byte[] clip) {
		this.voice.sendVoiceClip(clip);
	}

	public int getClipCount() {
		return clipCount;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setNotifyListener(boolean notifyListener) {
		this.notifyListener = notifyListener;
	}

	/**
	 * Sets state 8 and dispatches before asking the client to register, so listeners see the
	 * pending state first.
	 */
	public void registerSession(long sessionId) {
		this.setChatType(8);
		this.dispatch();
		this.voice.sendRegSession(sessionId);
	}

	@Override
	public void setMobileNo() {

	}

	/**
	 * The message is stored before listeners are told, so they see the saved state. Dialog, AI chat
	 * and group contexts are notified.
	 */
	private void notifyListeners(boolean showTip) {
		ChatStore.getInstance().updateMessage(this);

		// Every context type other than 2 is cast to ChatDialog, and type 2 to SessionGroup.
		if (getContext().getType() != 2) {
			ChatDialog currentDialog = (ChatDialog) getContext();

			if (currentDialog.getListener() != null) {
				currentDialog.getListener().onVoiceStatus(this, showTip);
			}
		} 
		else if (getContext().getType() == 2) {
			SessionGroup currentGroup = (SessionGroup) getContext();

			if (currentGroup.getListener() != null) {
				currentGroup.getListener().onVoiceStatus(this, showTip);
			}
		}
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
	public void sendFailed() {
		this.setChatType(3);
		this.dispatch();
	}

	@Override
	public void sendOK(ClientMessage msg, long msgtime) {
		// Handles the single-message send path. A msgtime of zero or less keeps the current server
		// time.
		this.setChatType(2);
		if (msgtime > 0) {
			this.setServerTime(msgtime);
		}
		this.dispatch();
		AppContext.getInstance().getSettingsManager().dataFlowSetting.record(MsgType.audio, true);
	}

	@Override
	public void onReceiveClip(long sessionId, byte[] clip) {
		// Each clip overwrites the stored session id with its own.
		this.sessionId = sessionId;
		this.clips.add(clip);

		if (this.getContext().getType() != 2) {
			ChatDialog currentDialog = (ChatDialog) this.getContext();

			if (currentDialog.getListener() != null) {
				currentDialog.getListener().onVoiceData(this, clip);
			}
		} 
		else if (this.getContext().getType() == 2) {
			SessionGroup currentGroup = (SessionGroup) this.getContext();

			if (currentGroup.getListener() != null) {
				currentGroup.getListener().onVoiceData(this, clip);
			}
		}
	}

	@Override
	public void onReceiveEnd() {
		this.setChatType(9);

		int len = 0;

		for (int i = 0; i < this.clips.size(); i++) {
			len += this.clips.get(i).length;
		}

		// The clips are cleared before onVoice is called, so listeners must use the data they
		// already received through onVoiceData.
		this.clips.clear();

		this.dispatch();

		if (this.getContext().getType() != 2) {
			ChatDialog currentDialog = (ChatDialog) this.getContext();

			if (currentDialog.getListener() != null) {
				currentDialog.getListener().onVoice(this);
			}
		} 
		else if (this.getContext().getType() == 2) {
			SessionGroup currentGroup = (SessionGroup) this.getContext();

			if (currentGroup.getListener() != null) {
				currentGroup.getListener().onVoice(this);
			}
		}
	}

	@Override
	public void onRegSessionFailed() {
		this.setChatType(10);
		this.dispatch();
	}

	@Override
	public void onRegSessionOk() {
	}

	@Override
	public void onSendClipFailed() {

	}

	@Override
	public void onSendClipOk() {
		// Clip acknowledgements count only when started is set. For example, with 3 clips:
		// sendIndex goes 0→1 and clip 1 is sent, then 1→2 and clip 2 is sent, then 2→3 and sendEnd
		// is called.
		if (this.started) {
			this.sendIndex += 1;

			this.dispatch();

			if (this.clips.size() > this.sendIndex) {
				this.sendClip(this.clips.get(this.sendIndex));
			}
			else {
				this.sendEnd();
			}
		}
	}

	@Override
	public void onSendEndFailed() {
		this.setChatType(3);
		this.dispatch();
	}

	@Override
	public void onSendEndOk() {
		// Counts an audio send in the data-flow settings before dispatching the sent state.
		this.setChatType(2);
		AppContext.getInstance().getSettingsManager().dataFlowSetting.record(MsgType.audio, true);
		this.dispatch();
	}

	public void sendEnd() {
		this.voice.sendVoiceEnd();
	}

	@Override
	public void onSendMessageToBlackFriend(ClientVoice arg0, long arg1) {

	}

	@Override
	public void onSendStartFailed() {
		// The id comes from the ClientVoice, so it is set even when the start fails.
		this.setData(this.voice.getMessageId());

		this.setChatType(3);

		// Before starting, the failure is saved and shown without a tip. After starting, it is
		// only dispatched.
		if (!this.started) {
			this.notifyListeners(false);
		}
		else {
			this.dispatch();
		}
	}

	@Override
	public void onSendStartOk() {
		this.setData(this.voice.getMessageId());
		// The server time is taken from the voice without checking it, unlike the positive-only
		// check in sendOK.
		this.setServerTime(this.voice.getDateTime());

		this.setChatType(1);

		// Before starting, the state is saved and listeners are told with showTip true. After
		// starting, the first buffered clip begins the send chain.
		if (!this.started) {
			this.notifyListeners(true);
		}
		else {
			this.dispatch();

			if (this.clips.size() > 0) {
				this.sendClip(this.clips.get(0));
			}
		}
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	@Override
	public void onSendVoiceFailedNeedPicVerify(ClientVoice arg0) {
	}

	@Override
	public void onSendVoiceFailedOverQuota(ClientVoice arg0) {
	}

	public void setClipCount(int clipCount) {
		this.clipCount = clipCount;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public ClientVoice getVoice() {
		return voice;
	}

	public void setDateTime(long sendTime) {
		this.dateTime = sendTime;
	}
}
