/*
 * Callbacks for chat events: sendMessage calls onMessageRemoved, and AiChat's relay calls
 * onMessage.
 */
package com.icbc.im.datastruct;

import com.icbc.im.datastruct.message.BaseMessage;
import com.icbc.im.datastruct.message.VoiceMessage;

/**
 * 消息监听器
 */
public interface MessageListener {
	void onMessage(BaseMessage message);

	void onVoice(VoiceMessage voiceMessage);

	void onVoiceStatus(VoiceMessage voiceMessage, boolean inVoice);

	void onVoiceData(VoiceMessage voiceMessage, byte[] voiceData);

	void onMessageRemoved(BaseMessage message);
}
