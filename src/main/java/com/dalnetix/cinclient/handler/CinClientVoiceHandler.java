/*
 * Routes voice traffic by event code. An announcement builds a ClientVoice and delivers it to the
 * dialog or group listener, while clips and the end go to ClientVoice's static session handling.
 * That handling is keyed by the message id from header 5 as a lowercase hex string, so the keys
 * match across events. Codes outside 1 to 3 are ignored.
 */
package com.dalnetix.cinclient.handler;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinHelper;
import com.dalnetix.cinclient.dialog.CinGroup;
import com.dalnetix.cinclient.dialog.ClientVoice;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

/**
 * Voice from the server (method 18): event 1 announces a voice, 2 brings a clip of a registered
 * session, 3 ends it.
 */
public class CinClientVoiceHandler {
	private static CinClient _client;

	public static void initialize(CinClient client) {
		_client = client;
	}

	public static void process(CinRequest request, CinTransaction transaction) {
		byte[] messageId = request.getHeader((byte) 5).getValue();
		switch (request.Event.getValue()[0]) {
		case 1:
			long from = request.From.getInt64();
			ClientVoice voice = ClientVoice.createVoice4Receive(from, messageId, request.getHeader((byte) 10).getInt64(),
					request.getHeader((byte) 19).getInt64(),
					request.containsHeader((byte) 6) ? request.getHeader((byte) 6).getInt64() : 0);
			// Header 12 equal to 1 marks the voice offline; without the header the voice keeps its
			// default.
			if (request.containsHeader((byte) 12))
				voice.setIsOffline(request.getHeader((byte) 12).getInt64() == 1);
			if (CinHelper.isGroupId(from)) {
				CinGroup group = _client.getGroup(from);
				// For groups, header 3 becomes the voice's source id and header 18 is stored on
				// the group before the listener runs.
				voice.setSourceId(request.getHeader((byte) 3).getInt64());
				group.setGourpMsgKey(request.getHeader((byte) 18).getInt64());
				group.Event.onVoiceReceived(voice);
			} else
				_client.getDialog(from).Event.onVoiceReceived(voice);
			break;
		case 2:
			// Header 22 gives the clip index and the body its bytes.
			ClientVoice.processVoiceClip(CinHelper.bytes2String(messageId), request.getHeader((byte) 22).getInt64(),
					request.getBody().getValue());
			break;
		case 3:
			ClientVoice.processVoiceEnd(CinHelper.bytes2String(messageId));
			break;
		}
	}
}
