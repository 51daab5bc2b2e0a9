package com.dalnetix.cinclient.service;

import com.dalnetix.cinclient.dialog.ClientVoice;
import com.dalnetix.cinclient.dialog.Event4ReceiveVoice;
import com.dalnetix.cinclient.service.event.Event4VoiceMoodSend;

/**
 * A received voice mood clip: a voice with its receive listener already set.
 */
public class CinVoiceMood extends ClientVoice {
	public CinVoiceMood(long peerId, byte[] messageId, long type, long rate, Event4ReceiveVoice evt, Event4VoiceMoodSend sent) {
		super(peerId, messageId, type, rate);
		_receiveEvent = evt;
	}
}
