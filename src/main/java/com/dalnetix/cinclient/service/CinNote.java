/*
 * Sends drift-note requests (send a text, picture or voice note, pick one up, delete, query quota)
 * and turns the responses into noteHandleOK or noteHandleFailed calls that a subclass implements.
 * Every request is a method-24 message tagged in header 13 with an event byte, which
 * onResponseReceived reads back from the request to choose how to parse the reply. A successful
 * pick is decoded by parseNoteInfo into noteInfo, and send and quota responses refresh leftQuota.
 * The cancelled flag lets a caller drop a pick whose reply has not yet arrived. initialize must be
 * called first because the client is static.
 */
package com.dalnetix.cinclient.service;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.dialog.ClientImage;
import com.dalnetix.cinclient.dialog.ClientVoice;
import com.dalnetix.cinclient.service.entity.CinNoteInfo;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.CinTransactionEvent;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

public abstract class CinNote implements CinTransactionEvent {

	public final static byte Event_SendNote = 0x01;
	public final static byte Event_PickNote = 0x02;
	public final static byte Event_DeleteNote = 0x03;
	public final static byte Event_DeletePickedUpNote = 0x05;
	public final static byte Event_GetNoteQuota = 0x06;

	protected static CinClient _client;
	/**
	 * Remaining note quota as last reported by a send or quota response; 0 until one arrives.
	 */
	long leftQuota;
	CinNoteInfo noteInfo;

	/**
	 * Cleared by pickNote and set by cancel; while true, a pick response is discarded without any
	 * callback.
	 */
	boolean cancelled = false;
	long userId;

	private CinNoteInfo parseNoteInfo(CinResponse response, boolean isSendToMe) {
		CinNoteInfo noteInfo = new CinNoteInfo();
		// The first response body holds the note, and that note's second body (index 1) holds the
		// sender's profile; the code expects both to exist.
		CinMessage info = CinMessageReader.parse(response.getBodys().get(0).getValue()), user_info = CinMessageReader.parse(info.getBodys().get(1).getValue());

		noteInfo.setUserId(info.getHeader((byte) 1).getInt64());
		// Note id and time come from the outer response headers, while the sender id comes from
		// the inner note.
		noteInfo.setNoteId(response.getHeader((byte) 18).getInt64());
		noteInfo.setDateTime(response.getHeader((byte) 6).getInt64());
		// Origin and URL are optional and left unset when their headers are absent.
		if (response.getHeader((byte) 22) != null)
			noteInfo.setNoteOrigin(response.getHeader((byte) 22).getValue()[0]);
		if (response.getHeader((byte) 23) != null)
			noteInfo.setNoteURL(response.getHeader((byte) 23).getString());
		// Profile header types 1 to 4 fill name, gender, province and portrait version; any other
		// type is ignored.
		for (CinHeader header : user_info.getHeaders()) {
			switch (header.getType()) {
			case 1:
				noteInfo.setName(header.getString());
				break;
			case 2:
				noteInfo.setGender(header.getString());
				break;
			case 3:
				noteInfo.setProvince(header.getString());
				break;
			case 4:
				noteInfo.setPortraitVersion(header.getInt64());
				break;
			}
		}

		// 1: text, 2: picture, 3: voice
		byte type = response.getHeader((byte) 10).getValue()[0];
		// Types other than 1, 2 and 3 set only the type and leave the message text unset.
		noteInfo.setType(type);
		if (type == 1)
			noteInfo.setNoteMessage(info.getBody().getString());
		else if (type == 2) {
			noteInfo.setNoteMessage(info.getBody().getString());
			byte[] messageId = info.getHeader((byte) 18).getValue();
			// Header numbers are reused with different meanings: for pictures 19 is packet size
			// and 21 is file size, while for voice 21 is the voice type and 19 the rate. The
			// 64-bit values are narrowed to int here.
			int packetSize = (int) info.getHeader((byte) 19).getInt64();
			int filesize = (int) info.getHeader((byte) 21).getInt64();
			// The note's sender id, not the local user, is passed as the owner of the image to be
			// received.
			noteInfo.setNoteImage(ClientImage.createImage4Receive(noteInfo.getUserId(), filesize, packetSize, messageId));
		} else if (type == 3) {
			noteInfo.setNoteMessage(info.getBody().getString());
			byte[] messageId = info.getHeader((byte) 18).getValue();
			long type_ = info.getHeader((byte) 21).getInt64(), rate = info.getHeader((byte) 19).getInt64();
			noteInfo.setNoteVoice(ClientVoice.createVoice4Receive(noteInfo.getUserId(), messageId, type_, rate));
		}

		return noteInfo;
	}

	private void sendNoteRequest(byte event, CinHeader header) {
		// Shared by pick, delete and quota requests; header is null when the event needs no
		// argument.
		CinRequest req = new CinRequest((byte) 24);
		req.addHeader(new CinHeader((byte) 13, event));
		if (header != null)
			req.addHeader(header);
		_client.createTransaction(req, this).sendRequest();
	}

	public static void initialize(CinClient client) {
		_client = client;
	}

	public void cancel() {
		// Only affects a pick already in flight; the next pickNote clears the flag again.
		cancelled = true;
	}

	public void deleteNote(long noteId) {
		sendNoteRequest(Event_DeleteNote, new CinHeader((byte) 18, noteId));
	}

	public void deletePickedUpNote(long noteId) {
		sendNoteRequest(Event_DeletePickedUpNote, new CinHeader((byte) 18, noteId));
	}

	public long getLeftQuota() {
		return leftQuota;
	}

	public CinNoteInfo getNoteInfo() {
		return noteInfo;
	}

	public void getNoteQuota() {
		sendNoteRequest(Event_GetNoteQuota, null);
	}

	public long getUserId() {
		return userId;
	}

	public abstract void noteHandleFailed(byte event, long noteId, byte statusCode, String text);

	public abstract void noteHandleOK(byte event, long noteId);

	public void onResponseReceived(CinTransaction trans) {
		byte event = trans.request().Event.getValue()[0];
		if (trans.response().isResponseCode((byte) -128)) {
			switch (event) {
			case Event_SendNote:

				// The id given to the callback is the new note's id from response header 18, and
				// header 22 refreshes the quota.
				long targetId = trans.response().getHeader((byte) 18).getInt64();
				leftQuota = trans.response().getHeader((byte) 22).getInt64();
				noteHandleOK(event, targetId);
				break;
			case Event_PickNote:

				// Dropped when cancel was called after pickNote, so noteInfo keeps its previous
				// value.
				if (!cancelled) {
					cancelled = false;
					noteInfo = parseNoteInfo(trans.response(), false);
					noteHandleOK(event, noteInfo.getNoteId());
				}
				break;
			case Event_GetNoteQuota:

				leftQuota = trans.response().getHeader((byte) 22).getInt64();
				// Quota replies carry no note, so the callback gets id 0.
				noteHandleOK(event, 0);
				break;
			default:
				// Delete responses echo the note id from the request's header 18; requests without
				// that header report 0.
				noteHandleOK(event, trans.request().containsHeader((byte) 18) ? trans.request().getHeader((byte) 18).getInt64() : 0);
				break;
			}
		} else {
			// The failure text is the response body when one exists; the id is looked up the same
			// way as for a successful delete.
			String text = trans.response().getBody() == null ? null : trans.response().getBody().getString();
			noteHandleFailed(event, trans.request().containsHeader((byte) 18) ? trans.request().getHeader((byte) 18).getInt64() : 0, trans.response().getStatusCode(), text);
		}
	}

	public void onSendFailed(CinTransaction trans) {
		// No response is read here, so status is 0 and text is null; the id still comes from the
		// request when it has header 18.
		long id = 0;
		if (trans.request().containsHeader((byte) 18))
			id = trans.request().getHeader((byte) 18).getInt64();
		noteHandleFailed(trans.request().Event.getValue()[0], id, (byte) 0, null);
	}

	public void onTimeout(CinTransaction trans) {
		onSendFailed(trans);
	}

	public void pickNote() {
		// Clears any earlier cancel so this pick's response is delivered.
		cancelled = false;
		sendNoteRequest(Event_PickNote, null);
	}

	public void sendNote(String message) {
		CinRequest req = new CinRequest((byte) 24);
		// Every send is addressed with the client's to-self header.
		req.addHeader(_client.getToSelfHeader());
		req.addHeader(new CinHeader((byte) 13, Event_SendNote));
		// Header 10 carries the same note type 1, 2 or 3 that parseNoteInfo reads on pick; here it
		// is 1 for plain text.
		req.addHeader(new CinHeader((byte) 10, (byte) 1));
		// A null message becomes an empty body, so every send request carries a body.
		if (message != null)
			req.addBody(new CinBody(message));
		else
			req.addBody(new CinBody(""));
		_client.createTransaction(req, this).sendRequest();
	}

	public void sendNote(String message, ClientImage image) {
		CinRequest req = new CinRequest((byte) 24);
		req.addHeader(_client.getToSelfHeader());
		req.addHeader(new CinHeader((byte) 13, Event_SendNote));
		req.addHeader(new CinHeader((byte) 10, (byte) 2));

		// Header 21 as file size, 19 as package size and 18 as message id match what parseNoteInfo
		// reads for picture notes.
		req.addHeader(new CinHeader((byte) 21, image.getFilesize()));
		req.addHeader(new CinHeader((byte) 19, image.getPackageSize()));
		req.addHeader(new CinHeader((byte) 18, image.getMessageId()));

		if (message != null)
			req.addBody(new CinBody(message));
		else
			req.addBody(new CinBody(""));
		_client.createTransaction(req, this).sendRequest();
	}

	public void sendNote(String message, ClientVoice voice) {
		CinRequest req = new CinRequest((byte) 24);
		req.addHeader(_client.getToSelfHeader());
		req.addHeader(new CinHeader((byte) 13, Event_SendNote));
		req.addHeader(new CinHeader((byte) 10, (byte) 3));

		// Header 21 as type and 19 as rate match the voice fields parseNoteInfo reads, the reverse
		// of their meaning in the picture case.
		req.addHeader(new CinHeader((byte) 21, voice.getType()));
		req.addHeader(new CinHeader((byte) 19, voice.getRate()));
		req.addHeader(new CinHeader((byte) 18, voice.getMessageId()));

		if (message != null)
			req.addBody(new CinBody(message));
		else
			req.addBody(new CinBody(""));
		_client.createTransaction(req, this).sendRequest();
	}

	public void setNoteInfo(CinNoteInfo noteInfo) {
		this.noteInfo = noteInfo;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
