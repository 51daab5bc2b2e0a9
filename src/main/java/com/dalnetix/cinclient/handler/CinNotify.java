/*
 * Routes each incoming notification request to one listener call on the client's event object,
 * chosen by the low byte of the Event header. Friend and contact payloads are parsed from the
 * first body before dispatch. The bank notice keeps all bodies. initialize must run before receive
 * because receive reads the shared static client. A missing numeric header reaches the listener as
 * -1 and missing text as null. An event code with no case is dropped without any reply.
 */
package com.dalnetix.cinclient.handler;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinClientEvent;
import com.dalnetix.cinclient.dialog.ICBCNotify;
import com.dalnetix.cinclient.service.contact.ContactIMSerciceTypeInfo;
import com.dalnetix.cinclient.service.contact.FriendBodyInfo;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

import java.util.ArrayList;

/**
 * Notifications (method 10). The event codes are those of the requests that cause them: 0x82 a
 * friend request, 0x85 it was agreed, 0x83 a friend left, 0x8A a contact joined the service, 80
 * contacts and 92 block list changed, 81 someone added you as contact; 0xFF bank notice, 1
 * system notice.
 */
public class CinNotify {
	private static CinClient _client;

	public static void initialize(CinClient client) {
		_client = client;
	}

	public static void receive(CinRequest request) {
		CinClientEvent event = _client.getEvent();
		// The switch value is a signed byte, so codes above 0x7F need a byte cast to match: 0x82
		// compares as -126 and 0xFF as -1.
		switch (request.Event.getValue()[0]) {
		case (byte) 0x82:
			event.notifyAddFriend(friend(request), number(request, 6));
			break;
		case (byte) 0x85:
			event.notifyAgreeAddFriend(friend(request), number(request, 21));
			break;
		case (byte) 0x83:
			event.notifyDeleteFriend(friend(request), number(request, 21));
			break;
		case (byte) 0x8A:
			// The 0x8A body is parsed as a nested message whose method byte becomes the contact
			// entry's type.
			event.notifyContactIMServiceOpen(new ContactIMSerciceTypeInfo(CinMessageReader.parse(request.getBody().getValue())));
			break;
		case 80:
			event.notifyContactsVersionUpdated(number(request, 21));
			break;
		case 92:
			event.notifyBlockListUpdated(number(request, 21));
			break;
		case 81:
			// Header 23 is read as UTF-8 text when present, otherwise null.
			event.notifyAddedContactByOthers(request.From.getInt64(), number(request, 6),
					request.containsHeader((byte) 23) ? request.getHeader((byte) 23).getString() : null);
			break;
		case (byte) 0xFF:
			// Bodies are copied into the list in the order the request carries them, one byte
			// array per body.
			ArrayList<byte[]> messages = new ArrayList<byte[]>();
			for (CinBody body : request.getBodys())
				messages.add(body.getValue());
			event.notifyICBCMessage(new ICBCNotify(request.From.getInt64(), messages));
			break;
		case 1:
			event.systemNotify(request.From.getInt64(), request.containsHeader((byte) 23) ? request.getHeader((byte) 23).getString() : null,
					request.getBody() == null ? null : request.getBody().getValue());
			break;
		}
	}

	/**
	 * Only the first body is parsed, and the friend events expect one to be present.
	 */
	private static FriendBodyInfo friend(CinRequest request) {
		return new FriendBodyInfo(CinMessageReader.parse(request.getBody().getValue()));
	}

	/**
	 * Example: when header 21 is absent, the call returns -1, so every listener fed by it must
	 * read -1 as no value.
	 */
	static long number(CinRequest request, int type) {
		return request.containsHeader((byte) type) ? request.getHeader((byte) type).getInt64() : -1;
	}
}
