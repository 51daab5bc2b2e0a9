/*
 * Builds and sends outgoing chat requests of several kinds (plain text, card, emoticon, kiss,
 * location and a titled binary body) and turns the server's reply into callbacks on an
 * Event4Message listener. Most send methods first call one of four request builders (peer,
 * fetion-header, mobile-number or multi-recipient), which fill the target headers, stamp the local
 * time and assign a message id. The send method then adds a kind header and bodies and hands the
 * request to the shared client as a transaction with this object as its listener. initialize must
 * run before any send or reply, because the client and user are static fields shared by every
 * instance. Received requests fill the same fields through the CinRequest constructor or init.
 */
package com.dalnetix.cinclient.dialog;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinDebugTracer;
import com.dalnetix.cinclient.CinHelper;
import com.dalnetix.cinclient.CinTracer;
import com.dalnetix.cinclient.service.CinUser;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.CinTransactionEvent;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

import java.util.ArrayList;

/**
 * Each instance listens for the outcome of its own request; because builders only generate a
 * message id when none is set, re-sending the same instance reuses its id.
 */
public class ClientMessage implements CinTransactionEvent {
	/**
	 * These values match the header tags written by buildCardBody: 1 carries the user id, 2 the
	 * name and 3 the mobile number.
	 */
	public final static byte CardBody_MobileNum = 3;
	public final static byte CardBody_Name = 2;
	public final static byte CardBody_UserId = 1;
	/**
	 * These values match the header tags written by buildLocationBody: 1 carries longitude and 2
	 * latitude.
	 */
	public final static byte LocationBody_Latitude = 2;
	public final static byte LocationBody_Longitude = 1;
	protected static final byte MULTIPLE_EMOTICON = 6;
	protected static final byte MULTIPLE_FILE = 5;

	protected static final byte MULTIPLE_IMAGE = 3;
	protected static final byte MULTIPLE_MESSAGE = 2;
	protected static final byte MULTIPLE_VOICE = 4;
	/**
	 * These values match what the send methods put in header 10: location 1, card 2, emoticon 3,
	 * kiss 4, and -1 in sendICBCMessage.
	 */
	public final static byte MessageType_Card = 2;
	public final static byte MessageType_Emoticon = 3;

	public final static byte MessageType_ICBCMessage = -1;
	public final static byte MessageType_Kiss = 4;
	public final static byte MessageType_Location = 1;
	public final static byte MessageType_RichText = 5;
	/**
	 * Static and shared by all instances; only initialize assigns it.
	 */
	protected static CinClient _client;

	protected static CinUser _user;
	/**
	 * Each is a single instance, added to every request built by createFetionRequest or
	 * createPeerRequest rather than created per request.
	 */
	static final CinHeader fetionHeader = new CinHeader((byte) 21, (byte) 2);
	static final CinHeader sendHeader = new CinHeader((byte) 21, (byte) 1);

	protected boolean _isOffline;
	protected String _message;
	/**
	 * Request builders overwrite this with the local clock each time they run; for a received
	 * request it comes from header 6.
	 */
	protected long _datetime;
	/**
	 * Builders generate a UUID only while this is null, and a successful reply that carries header
	 * 5 replaces it with the server's value.
	 */
	protected byte[] _messageId;
	protected Event4Message _event;
	/**
	 * createPeerRequest adds it as header 11 only when positive, and createMobileRequest uses it
	 * as the target, so the default 0 is sent there unless setMoblieNum ran first.
	 */
	protected long _mobileNum;
	protected long _peerId;
	private long sourceId;

	protected ClientMessage(long peerId) {
		_peerId = peerId;
	}

	/**
	 * Each field is taken only when its header or body is present; otherwise it keeps its default
	 * of null or 0.
	 */
	public ClientMessage(CinRequest r) {
		if (r.getBody() != null)
			_message = r.getBody().getString();

		if (r.containsHeader((byte) 6))
			_datetime = r.getHeader((byte) 6).getInt64();

		if (r.containsHeader((byte) 5))
			_messageId = r.getHeader((byte) 5).getValue();

		if (r.containsHeader((byte) 1))
			_peerId = r.getHeader((byte) 1).getInt64();
	}

	/**
	 * Example: longitude 116400000 and latitude 39900000 become 63600000 and 50100000, and a
	 * negative longitude of -70000000 becomes 250000000. The nested CinMessage is serialized and
	 * carried as one body.
	 */
	private CinBody buildLocationBody(long longitude, long latitude) {
		// Coordinates are sent as offsets from the range maximum
		CinMessage message = new CinMessage((byte) 2);
		message.addHeader(new CinHeader((byte) 1, 180000000L - longitude));
		message.addHeader(new CinHeader((byte) 2, 90000000L - latitude));
		CinBody body = new CinBody(message.toBytes());
		return body;
	}

	/**
	 * The card is a nested CinMessage serialized into a single body, sent after the readable text
	 * body added by the sendCard methods.
	 */
	private CinBody buildCardBody(long userId, String mobileNum, String name) {
		CinMessage message = new CinMessage((byte) 2);
		message.addHeader(new CinHeader((byte) 1, userId));
		message.addHeader(new CinHeader((byte) 3, mobileNum));
		message.addHeader(new CinHeader((byte) 2, name));
		CinBody body = new CinBody(message.toBytes());
		return body;
	}

	/**
	 * Group ids get request type 17, all others type 2; header 2 always carries _peerId. send()
	 * calls setMobileNo before calling this, so on that path the listener gets the call twice.
	 */
	private CinRequest createPeerRequest() {
		if (_event != null)
			_event.setMobileNo();

		CinRequest r;
		if (CinHelper.isGroupId(_peerId))
			r = new CinRequest((byte) 17);
		else
			r = new CinRequest((byte) 2);
		r.addHeader(new CinHeader((byte) 2, _peerId));
		r.addHeader(sendHeader);

		// The default 0 (or any negative value) leaves header 11 out.
		if (_mobileNum > 0L)
			r.addHeader(new CinHeader((byte) 11, _mobileNum));

		// This is the build time on this device; the server's time reaches the listener separately
		// through sendOK.
		_datetime = System.currentTimeMillis();
		if (_messageId == null)
			_messageId = CinHelper.getUUID();

		r.addHeader(new CinHeader((byte) 5, _messageId));
		return r;
	}

	/**
	 * Unlike createPeerRequest, this always uses type 2, adds no mobile header and does not call
	 * setMobileNo.
	 */
	private CinRequest createFetionRequest() {
		CinRequest r = new CinRequest((byte) 2);
		r.addHeader(fetionHeader);
		r.addHeader(new CinHeader((byte) 2, _peerId));

		_datetime = System.currentTimeMillis();
		if (_messageId == null)
			_messageId = CinHelper.getUUID();

		r.addHeader(new CinHeader((byte) 5, _messageId));
		return r;
	}

	/**
	 * The sender header comes from the client and _peerId is not used; one header 22 is added per
	 * id, so an empty array leaves only the fixed headers.
	 */
	private CinRequest createRequestTo(long[] toIds) {
		CinRequest r = new CinRequest((byte) 2);
		r.addHeader(_client.getToSelfHeader());
		r.addHeader(new CinHeader((byte) 13, (byte) 2));
		for (long id : toIds) {
			r.addHeader(new CinHeader((byte) 22, id));
		}

		_datetime = System.currentTimeMillis();
		if (_messageId == null)
			_messageId = CinHelper.getUUID();
		r.addHeader(new CinHeader((byte) 5, _messageId));
		return r;
	}

	/**
	 * Targets _mobileNum instead of _peerId and does not check for a group id.
	 */
	private CinRequest createMobileRequest() {
		if (_event != null)
			_event.setMobileNo();

		CinRequest r = new CinRequest((byte) 2);
		r.addHeader(new CinHeader((byte) 2, _mobileNum));

		_datetime = System.currentTimeMillis();

		if (_messageId == null)
			_messageId = CinHelper.getUUID();

		r.addHeader(new CinHeader((byte) 5, _messageId));
		return r;
	}

	public static ClientMessage createClientMessage(long toId, String message,
			Event4Message myEvent) {
		ClientMessage result = new ClientMessage(toId);
		result.setMessage(message);
		result.setEvent(myEvent);
		return result;
	}

	/**
	 * The last call replaces the client and user for every instance, including ones whose replies
	 * are still pending.
	 */
	public static void initialize(CinClient client, CinUser user) {
		_user = user;
		_client = client;
	}

	public long getDateTime() {
		return _datetime;
	}

	/**
	 * Returns an empty string instead of null so callers need no null check.
	 */
	public String getMessage() {
		return _message != null ? _message : "";
	}

	public byte[] getMessageId() {
		return _messageId;
	}

	public Long getPeerId() {
		return Long.valueOf(_peerId);
	}

	public long getSourceId() {
		return this.sourceId;
	}

	/**
	 * Fills only fields that are still unset (null message or id, zero time), so values from the
	 * constructor or setters win; for example, a _datetime of 0 takes header 6, while any nonzero
	 * value is kept.
	 */
	public void init(CinRequest r) {
		if ((r.getBody() != null) && (this._message == null))
			_message = r.getBody().getString();

		if ((r.containsHeader((byte) 6)) && (_datetime == 0L))
			_datetime = r.getHeader((byte) 6).getInt64();

		if ((r.containsHeader((byte) 5)) && (_messageId == null))
			_messageId = r.getHeader((byte) 5).getValue();
	}

	public boolean isOffline() {
		return _isOffline;
	}

	/**
	 * Code -128 is the success path; -122 and -127 have dedicated failure callbacks; any other
	 * code ends in sendFailed.
	 */
	@Override
	public void onResponseReceived(CinTransaction transaction) {
		if (transaction.response().isResponseCode((byte) -128)) {
			if (transaction.response().containsHeader((byte) 5)) {
				_messageId = transaction.response().getHeader((byte) 5).getValue();
			}
			// The shared user's quota is updated and the client's event is notified even when this
			// message has no listener.
			if (transaction.response().containsHeader((byte) 12)) {
				_user.setSmsLeftQuota(transaction.response().getHeader((byte) 12).getInt64());
				_client.getEvent().onSMSQuotaChanged(_user.getSmsLeftQuota());
			}
			if (_event != null) {
				// -1 is passed to sendOK when the reply has no header 6.
				long datetime = -1L;
				if (transaction.response().containsHeader((byte) 6)) {
					datetime = transaction.response().getHeader((byte) 6).getInt64();
				}
				_event.sendOK(this, datetime);
			}
		} else if (transaction.response().isResponseCode((byte) -122)) {
			if (_event != null)
				_event.onSendMessageFailedNeedPicVerify(this);
		} else if (transaction.response().isResponseCode((byte) -127)) {
			if (_event != null)
				_event.onSendMessageFailedOverQuota(this);

			if (transaction.response().containsHeader((byte) 19)) {
				long datetime = -1L;
				if (transaction.response().containsHeader((byte) 6)) {
					datetime = transaction.response().getHeader((byte) 6).getInt64();
				}
				if (transaction.response().getHeader((byte) 19).getInt64() == 1L && _event != null)
					_event.onSendMessageToBlackFriend(this, datetime);
			}
		} else if (_event != null) {
			_event.sendFailed();
		}
	}

	/**
	 * Transport failures and timeouts reach the listener the same way as an unrecognized response
	 * code.
	 */
	@Override
	public void onSendFailed(CinTransaction transaction) {
		if (_event != null)
			_event.sendFailed();
	}

	@Override
	public void onTimeout(CinTransaction transaction) {
		if (_event != null)
			_event.sendFailed();
	}

	public void send() {
		if (_event != null)
			_event.setMobileNo();

		CinRequest r = createPeerRequest();
		r.addBody(new CinBody(_message));
		_client.createTransaction(r, this).sendRequest();
	}

	/**
	 * One header 22 is added per number; a null or empty list sends the same request as send(),
	 * and a null element throws NullPointerException when unboxed.
	 */
	public void send(ArrayList<Long> mobilenoToList) {
		if (_event != null)
			_event.setMobileNo();

		CinRequest r = createPeerRequest();
		r.addBody(new CinBody(_message));
		if ((mobilenoToList != null) && (mobilenoToList.size() > 0)) {
			for (Long mobileno : mobilenoToList) {
				r.addHeader(new CinHeader((byte) 22, mobileno.longValue()));
			}
		}
		_client.createTransaction(r, this).sendRequest();
	}

	/**
	 * Two bodies are added: a readable "name mobileNum" line (for example "Ann 555" from name
	 * "Ann" and number "555", and "null" for a null name) followed by the structured card.
	 */
	public void sendCard(long contactId, String mobileNum, String name) {
		CinRequest r = createPeerRequest();
		r.addHeader(new CinHeader((byte) 10, (byte) 2));
		r.addBody(new CinBody(new StringBuilder(String.valueOf(name)).append(" ").append(mobileNum).toString()));
		r.addBody(buildCardBody(contactId, mobileNum, name));
		_client.createTransaction(r, this).sendRequest();
	}

	/**
	 * The To, ToFetion and ToMobile variants differ from sendCard only in which builder creates
	 * the request.
	 */
	public void sendCardTo(long[] toIds, long contactId, String mobileNum, String name) {
		CinRequest r = createRequestTo(toIds);
		r.addHeader(new CinHeader((byte) 10, (byte) 2));
		r.addBody(new CinBody(new StringBuilder(String.valueOf(name)).append(" ").append(mobileNum).toString()));
		r.addBody(buildCardBody(contactId, mobileNum, name));
		_client.createTransaction(r, this).sendRequest();
	}

	public void sendCardToFetion(long contactId, String mobileNum, String name) {
		CinRequest r = createFetionRequest();
		r.addHeader(new CinHeader((byte) 10, (byte) 2));
		r.addBody(new CinBody(new StringBuilder(String.valueOf(name)).append(" ").append(mobileNum).toString()));
		r.addBody(buildCardBody(contactId, mobileNum, name));
		_client.createTransaction(r, this).sendRequest();
	}

	public void sendCardToMobile(long contactId, String mobileNum, String name) {
		CinRequest r = createMobileRequest();
		r.addHeader(new CinHeader((byte) 10, (byte) 2));
		r.addBody(new CinBody(new StringBuilder(String.valueOf(name)).append(" ").append(mobileNum).toString()));
		r.addBody(buildCardBody(contactId, mobileNum, name));
		_client.createTransaction(r, this).sendRequest();
	}

	/**
	 * Emoticons carry no body; the id travels in header 7.
	 */
	public void sendEmoticon(byte[] emoticonId) {
		CinRequest r = createPeerRequest();
		r.addHeader(new CinHeader((byte) 10, (byte) 3));
		r.addHeader(new CinHeader((byte) 7, emoticonId));
		_client.createTransaction(r, this).sendRequest();
	}

	public void sendEmoticonTo(byte[] emoticonId, long[] toIds) {
		CinRequest r = createRequestTo(toIds);
		r.addHeader(new CinHeader((byte) 10, (byte) 3));
		r.addHeader(new CinHeader((byte) 7, emoticonId));
		_client.createTransaction(r, this).sendRequest();
	}

	public void sendEmoticonToFetion(byte[] emoticonId) {
		CinRequest r = createFetionRequest();
		r.addHeader(new CinHeader((byte) 10, (byte) 3));
		r.addHeader(new CinHeader((byte) 7, emoticonId));
		_client.createTransaction(r, this).sendRequest();
	}

	public void sendEmoticonToMobile(byte[] emoticonId) {
		CinRequest r = createMobileRequest();
		r.addHeader(new CinHeader((byte) 10, (byte) 3));
		r.addHeader(new CinHeader((byte) 7, emoticonId));
		_client.createTransaction(r, this).sendRequest();
	}

	/**
	 * Builds its own request from the peerId argument rather than _peerId, adds no sendHeader, and
	 * leaves _datetime unchanged.
	 */
	public void sendICBCMessage(long peerId, String title, byte[] bodyMsg) {
		if (_event != null)
			_event.setMobileNo();

		CinRequest r;
		if (CinHelper.isGroupId(peerId))
			r = new CinRequest((byte) 17);
		else {
			r = new CinRequest((byte) 2);
		}
		r.addHeader(new CinHeader((byte) 2, peerId));
		r.addHeader(new CinHeader((byte) 10, (byte) -1));

		if (_messageId == null)
			_messageId = CinHelper.getUUID();

		r.addHeader(new CinHeader((byte) 5, _messageId));

		r.addBody(new CinBody(title));
		r.addBody(new CinBody(bodyMsg));

		// The body is hex-logged only when the tracer is a CinDebugTracer and bodyMsg is non-null.
		CinTracer tracer = CinClient.getTracer();
		if (((tracer instanceof CinDebugTracer)) && (bodyMsg != null)) {
			tracer.info("####sendICBCMessage ICBCMessage length:"
					+ bodyMsg.length + " body:" + new CinBody(bodyMsg).toHexString());
		}

		_client.createTransaction(r, this).sendRequest();
	}

	/**
	 * The title is the only body.
	 */
	public void sendKiss(String title) {
		CinRequest r = createPeerRequest();
		r.addHeader(new CinHeader((byte) 10, (byte) 4));
		r.addBody(new CinBody(title));
		_client.createTransaction(r, this).sendRequest();
	}

	public void sendKissTo(long[] toIds, String title) {
		CinRequest r = createRequestTo(toIds);
		r.addHeader(new CinHeader((byte) 10, (byte) 4));
		r.addBody(new CinBody(title));
		_client.createTransaction(r, this).sendRequest();
	}

	public void sendKissToFetion(String title) {
		CinRequest r = createFetionRequest();
		r.addHeader(new CinHeader((byte) 10, (byte) 4));
		r.addBody(new CinBody(title));
		_client.createTransaction(r, this).sendRequest();
	}

	public void sendKissToMobile(String title) {
		CinRequest r = createMobileRequest();
		r.addHeader(new CinHeader((byte) 10, (byte) 4));
		r.addBody(new CinBody(title));
		_client.createTransaction(r, this).sendRequest();
	}

	/**
	 * The text body comes before the location body, in the same order for every location variant.
	 */
	public void sendLocation(long longitude, long latitude, String message) {
		CinRequest r = createPeerRequest();
		r.addHeader(new CinHeader((byte) 10, (byte) 1));
		r.addBody(new CinBody(message));
		r.addBody(buildLocationBody(longitude, latitude));
		_client.createTransaction(r, this).sendRequest();
	}

	public void sendLocationTo(long[] toIds, long longitude, long latitude, String message) {
		CinRequest r = createRequestTo(toIds);
		r.addHeader(new CinHeader((byte) 10, (byte) 1));
		r.addBody(new CinBody(message));
		r.addBody(buildLocationBody(longitude, latitude));
		_client.createTransaction(r, this).sendRequest();
	}

	public void sendLocationToFetion(long longitude, long latitude, String message) {
		CinRequest r = createFetionRequest();
		r.addHeader(new CinHeader((byte) 10, (byte) 1));
		r.addBody(new CinBody(message));
		r.addBody(buildLocationBody(longitude, latitude));
		_client.createTransaction(r, this).sendRequest();
	}

	public void sendLocationToMobile(long longitude, long latitude, String message) {
		CinRequest r = createMobileRequest();
		r.addHeader(new CinHeader((byte) 10, (byte) 1));
		r.addBody(new CinBody(message));
		r.addBody(buildLocationBody(longitude, latitude));
		_client.createTransaction(r, this).sendRequest();
	}

	/**
	 * Sends _message as the single body to every id in toIds.
	 */
	public void sendTo(long[] toIds) {
		CinRequest r = createRequestTo(toIds);
		r.addBody(new CinBody(_message));
		_client.createTransaction(r, this).sendRequest();
	}

	public void sendToFetion() {
		CinRequest r = createFetionRequest();
		r.addBody(new CinBody(_message));
		_client.createTransaction(r, this).sendRequest();
	}

	public void sendToMobile() {
		CinRequest r = createMobileRequest();
		r.addBody(new CinBody(_message));
		_client.createTransaction(r, this).sendRequest();
	}

	public void setEvent(Event4Message myEvent) {
		_event = myEvent;
	}

	/**
	 * Sets the same field as setEvent.
	 */
	public void setInterface(Event4Message event) {
		_event = event;
	}

	public void setIsOffline(boolean isOffline) {
		_isOffline = isOffline;
	}

	public void setMessage(String message) {
		this._message = message;
	}

	/**
	 * Anything other than a 16-byte array is ignored; for example, an 8-byte id leaves the current
	 * id in place.
	 */
	public void setMessageId(byte[] messageId) {
		if ((messageId != null) && (messageId.length == 16))
			_messageId = messageId;
	}

	/**
	 * The value feeds header 11 in peer requests and is the target in mobile requests.
	 */
	public void setMoblieNum(long mobileNum) {
		_mobileNum = mobileNum;
	}

	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}
}
