/*
 * Models a voice message to or from a peer, for both sending and receiving. Sending builds a chain
 * of method-18 requests: a start (or attachment start), then clips, then an end. Each request is
 * tagged with an event value in header 13 and sent as a transaction. Its outcome comes back
 * through the three CinTransactionEvent callbacks, which route it to the send or receive listener
 * by that value. Received voices live in a static map keyed by the message id string; the factory
 * methods fill it and processVoiceEnd drains it.
 */
package com.dalnetix.cinclient.dialog;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinDebugTracer;
import com.dalnetix.cinclient.CinHelper;
import com.dalnetix.cinclient.CinTracer;
import com.dalnetix.cinclient.service.CinVoiceMood;
import com.dalnetix.cinclient.service.event.Event4VoiceMoodSend;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.CinTransactionEvent;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

import java.util.HashMap;

public class ClientVoice extends ClientMessage implements CinTransactionEvent {

	public static final byte EVENT_CLIP = 0x02;
	public static final byte EVENT_END = 0x03;
	public static final byte EVENT_START = 0x01;

	// received voices, keyed by their message id
	private static final HashMap<String, ClientVoice> voiceMap;

	/**
	 * Returns null for an id that was never registered or was already removed by processVoiceEnd.
	 */
	private static ClientVoice findVoice(String messageId) {
		return voiceMap.get(messageId);
	}

	static {
		voiceMap = new HashMap<String, ClientVoice>();
	}

	protected Event4ReceiveVoice _receiveEvent;

	protected Event4SendVoice _sendEvent;
	protected long _type;

	protected long _rate;

	public ClientVoice(long peerId, byte[] messageId, long type, long rate) {
		this(peerId, messageId, type, rate, 0);
	}

	/**
	 * The timestamp defaults to 0 until a send stamps it with the current time or a start response
	 * replaces it.
	 */
	public ClientVoice(long peerId, byte[] messageId, long type, long rate, long timestamp) {
		super(peerId);
		this._messageId = messageId;
		this._datetime = timestamp;
		this._type = type;
		this._rate = rate;
	}

	public static ClientVoice createVoice4Receive(long peerId, byte[] messageId, long type, long rate) {
		return createVoice4Receive(peerId, messageId, type, rate, 0);
	}

	/**
	 * Deduplicates by the string form of the message id. A second call with the same id returns
	 * the first instance and ignores its peerId, type, rate and timestamp.
	 */
	public static ClientVoice createVoice4Receive(long peerId, byte[] messageId, long type, long rate, long timestamp) {
		String voiceId = CinHelper.bytes2String(messageId);
		if (!voiceMap.containsKey(voiceId)) {
			ClientVoice voice = new ClientVoice(peerId, messageId, type, rate, timestamp);
			voiceMap.put(CinHelper.bytes2String(messageId), voice);
		}
		return voiceMap.get(voiceId);
	}

	/**
	 * The message id stays null until the first send, which assigns a fresh UUID.
	 */
	public static ClientVoice createVoice4Send(long peerId, long type, long rate) {
		return new ClientVoice(peerId, null, type, rate);
	}

	/**
	 * Deduplicates the same way as createVoice4Receive, but registers a CinVoiceMood so that clip
	 * and end notifications reach it through the shared map.
	 */
	public static CinVoiceMood createVoiceMood4Receive(long peerId, byte[] messageId, long type, long rate, Event4ReceiveVoice evt, Event4VoiceMoodSend sent) {
		String voiceId = CinHelper.bytes2String(messageId);
		if (!voiceMap.containsKey(voiceId)) {
			CinVoiceMood mood = new CinVoiceMood(peerId, messageId, type, rate, evt, sent);
			voiceMap.put(CinHelper.bytes2String(messageId), mood);
		}
		return (CinVoiceMood) voiceMap.get(voiceId);
	}

	/**
	 * Hands the clip and its index to the receive listener, if one is set. The voice stays in the
	 * map so that further clips can find it.
	 */
	public static void processVoiceClip(String messageId, long index, byte[] clip) {
		final ClientVoice voice = findVoice(messageId);
		if (voice._receiveEvent != null)
			voice._receiveEvent.onReceiveClip(index, clip);
	}

	/**
	 * Removes the entry before notifying, so a later clip for this id finds no voice, and the same
	 * id can be registered again.
	 */
	public static void processVoiceEnd(String messageId) {
		final ClientVoice voice = voiceMap.remove(messageId);
		if (voice._receiveEvent != null)
			voice._receiveEvent.onReceiveEnd();
	}

	public long getRate() {
		return _rate;
	}

	public long getType() {
		return _type;
	}

	/**
	 * Response code -128 selects the success branch and every other code the failure branch.
	 * Method-2 requests come from sendTo and report to the message listener. The other sends here
	 * use method 18 and are routed by the first byte of their event header.
	 */
	@Override
	public void onResponseReceived(CinTransaction trans) {
		if (trans.response().isResponseCode((byte) -128)) {
			if (trans.request().isMethod((byte) 2)) {
				// -1 means no timestamp when the response lacks header 6.
				long datetime = -1L;
				if (trans.response().containsHeader((byte) 6)) {
					datetime = trans.response().getHeader((byte) 6).getInt64();
				}
				_event.sendOK(this, datetime);
			} else {
				if (trans.request().containsHeader((byte) 13)) {
					if (_sendEvent != null) {
						// Events 1 and 32 are the starts from sendStart and its variants and from
						// sendAttachmentStart, 2 is a clip and 3 is the end; any other value
						// reaches neither send callback.
						switch (trans.request().Event.getValue()[0]) {
						case 1:
						case 32:
							// The response's message id and timestamp replace the locally
							// generated ones, so clips and the end sent afterwards carry the id
							// returned here.
							_messageId = trans.response().getHeader((byte) 5).getValue();
							_datetime = trans.response().getHeader((byte) 6).getInt64();
							// The quota header is optional. When it is present, the value is
							// stored on the user and the client listener is told the new quota.
							if (trans.response().containsHeader((byte) 12)) {
								_user.setSmsLeftQuota(trans.response().getHeader((byte) 12).getInt64());
								_client.getEvent().onSMSQuotaChanged(_user.getSmsLeftQuota());
							}
							_sendEvent.onSendStartOk();
							break;
						case 2:
							_sendEvent.onSendClipOk();
							break;
						case 3:
							_sendEvent.onSendEndOk();
							break;
						}
					}
				}
				if (_receiveEvent != null) {
					// Event 4 comes from sendRegSession. sendTo also sets event 4 but uses method
					// 2, so it never reaches this branch.
					if (trans.request().Event.getValue()[0] == 4)
						_receiveEvent.onRegSessionOk();
				}
			}
		} else {
			if (trans.request().isMethod((byte) 2)) {
				_event.sendFailed();
			} else {
				if (trans.request().containsHeader((byte) 13)) {
					if (_sendEvent != null) {
						switch (trans.request().Event.getValue()[0]) {
						case 1:
						case 32:
							// Codes -122 and -127 get dedicated callbacks; any other failure code
							// on a start becomes onSendStartFailed.
							if (trans.response().isResponseCode((byte) -122)) {
								_sendEvent.onSendVoiceFailedNeedPicVerify(this);
							} else if (trans.response().isResponseCode((byte) -127)) {
								_sendEvent.onSendVoiceFailedOverQuota(this);
								if (trans.response().containsHeader((byte) 19)) {
									long datetime = -1L;
									if (trans.response().containsHeader((byte) 6)) {
										datetime = trans.response().getHeader((byte) 6).getInt64();
									}
									// Header 19 equal to 1 adds a second callback after the
									// over-quota one, carrying the timestamp from header 6, or -1
									// if that header is absent.
									if (trans.response().getHeader((byte) 19).getInt64() == 1) {
										_sendEvent.onSendMessageToBlackFriend(this, datetime);
									}
								}
							} else
								_sendEvent.onSendStartFailed();
							break;
						case 2:
							_sendEvent.onSendClipFailed();
							break;
						case 3:
							_sendEvent.onSendEndFailed();
							break;
						}
					}
				}
				if (_receiveEvent != null) {
					if (trans.request().Event.getValue()[0] == 4)
						_receiveEvent.onRegSessionFailed();
				}
			}
		}
	}

	@Override
	public void onSendFailed(CinTransaction trans) {
		if (trans.request().isMethod((byte) 2)) {
			_event.sendFailed();
		} else {
			if (trans.request().containsHeader((byte) 13)) {
				if (_sendEvent != null) {
					switch (trans.request().Event.getValue()[0]) {
					case 1:
					case 32:
						_sendEvent.onSendStartFailed();
						break;
					case 2:
						_sendEvent.onSendClipFailed();
						break;
					case 3:
						_sendEvent.onSendEndFailed();
						break;
					}
				}
			}
			if (_receiveEvent != null) {
				if (trans.request().Event.getValue()[0] == 4)
					_receiveEvent.onRegSessionFailed();
			}
		}
	}

	@Override
	public void onTimeout(CinTransaction trans) {
		if (trans.request().isMethod((byte) 2)) {
			_event.sendFailed();
		} else {
			if (trans.request().containsHeader((byte) 13)) {
				if (_sendEvent != null) {
					switch (trans.request().Event.getValue()[0]) {
					case 1:
					case 32:
						_sendEvent.onSendStartFailed();
						break;
					case 2:
						_sendEvent.onSendClipFailed();
						break;
					case 3:
						_sendEvent.onSendEndFailed();
						break;
					}
				}
			}
			if (_receiveEvent != null) {
				if (trans.request().Event.getValue()[0] == 4)
					_receiveEvent.onRegSessionFailed();
			}
		}
	}

	/**
	 * Uses event 32 and places the message id in header 18 and the user's own id in header 2,
	 * whereas sendStart uses header 5 and the peer id.
	 */
	public void sendAttachmentStart() {
		_datetime = System.currentTimeMillis();
		CinRequest request = new CinRequest((byte) 18);
		request.addHeader(new CinHeader((byte) 10, _type));
		request.addHeader(new CinHeader((byte) 19, _rate));
		// An id set earlier, by a receive factory or a previous send, is kept; only a null id gets
		// a new UUID.
		if (_messageId == null) {
			_messageId = CinHelper.getUUID();
		}
		request.addHeader(new CinHeader((byte) 18, _messageId));
		request.addHeader(new CinHeader((byte) 2, _user.getUserId()));
		request.addHeader(new CinHeader((byte) 13, (byte) 32));

		_client.createTransaction(request, this).sendRequest();
	}

	/**
	 * Event 5. It reads _messageId as set by a receive factory or an earlier send.
	 */
	public void sendDelSession() {
		CinRequest request = new CinRequest((byte) 18);
		request.addHeader(new CinHeader((byte) 5, _messageId));
		request.addHeader(new CinHeader((byte) 2, _peerId));
		request.addHeader(new CinHeader((byte) 13, (byte) 5));

		_client.createTransaction(request, this).sendRequest();
	}

	/**
	 * Event 4. Its response drives onRegSessionOk or onRegSessionFailed on the receive listener.
	 */
	public void sendRegSession(long fileSize) {
		CinRequest request = new CinRequest((byte) 18);
		request.addHeader(new CinHeader((byte) 5, _messageId));
		request.addHeader(new CinHeader((byte) 2, _peerId));
		request.addHeader(new CinHeader((byte) 22, fileSize));
		request.addHeader(new CinHeader((byte) 13, (byte) 4));

		_client.createTransaction(request, this).sendRequest();
	}

	public void sendStart() {
		final CinTracer tracer = CinClient.getTracer();
		// setMobileNo is called before _mobileNum is read below.
		if (_event != null)
			_event.setMobileNo();
		_datetime = System.currentTimeMillis();
		CinRequest request = new CinRequest((byte) 18);
		request.addHeader(new CinHeader((byte) 10, _type));
		request.addHeader(new CinHeader((byte) 19, _rate));
		if (_messageId == null) {
			_messageId = CinHelper.getUUID();
		}
		// Traces the id only when the active tracer is a debug tracer.
		if (tracer instanceof CinDebugTracer) {
			tracer.info("####Voice sendStart messageId:" + _messageId);
		}
		request.addHeader(new CinHeader((byte) 5, _messageId));
		request.addHeader(new CinHeader((byte) 2, _peerId));
		// Header 11 is added only for a positive number; 0 or a negative value omits it.
		if (_mobileNum > 0) {
			request.addHeader(new CinHeader((byte) 11, _mobileNum));
		}
		request.addHeader(sendHeader);
		request.addHeader(new CinHeader((byte) 13, (byte) 1));

		_client.createTransaction(request, this).sendRequest();
	}

	/**
	 * Like sendStart, but appends fetionHeader instead of sendHeader, sends no mobile number
	 * header and does not call setMobileNo.
	 */
	public void sendStartToFetion() {
		_datetime = System.currentTimeMillis();
		CinRequest request = new CinRequest((byte) 18);
		request.addHeader(new CinHeader((byte) 10, _type));
		request.addHeader(new CinHeader((byte) 19, _rate));
		request.addHeader(new CinHeader((byte) 2, _peerId));
		if (_messageId == null) {
			_messageId = CinHelper.getUUID();
		}
		request.addHeader(new CinHeader((byte) 5, _messageId));
		request.addHeader(fetionHeader);
		request.addHeader(new CinHeader((byte) 13, (byte) 1));

		_client.createTransaction(request, this).sendRequest();
	}

	public void sendStartToMobile() {
		if (_event != null)
			_event.setMobileNo();
		_datetime = System.currentTimeMillis();
		CinRequest request = new CinRequest((byte) 18);
		request.addHeader(new CinHeader((byte) 10, _type));
		request.addHeader(new CinHeader((byte) 19, _rate));
		if (_messageId == null) {
			_messageId = CinHelper.getUUID();
		}
		request.addHeader(new CinHeader((byte) 5, _messageId));
		// The mobile number takes the place of the peer id in header 2.
		request.addHeader(new CinHeader((byte) 2, _mobileNum));
		if (_mobileNum > 0) {
			request.addHeader(new CinHeader((byte) 11, _mobileNum));
		}
		request.addHeader(new CinHeader((byte) 13, (byte) 1));

		_client.createTransaction(request, this).sendRequest();
	}

	@Override
	public void sendTo(final long[] peerIds) {
		CinRequest request = new CinRequest((byte) 2);
		request.addHeader(this._client.getToSelfHeader());
		for(long pid : peerIds) {
			request.addHeader(new CinHeader((byte) 22, pid));
		}

		_datetime = System.currentTimeMillis();
		_messageId = CinHelper.getUUID();
		request.addHeader(new CinHeader((byte) 13, (byte) 4));
		request.addHeader(new CinHeader((byte) 18, _messageId));
		request.addHeader(new CinHeader((byte) 19, _rate));
		request.addHeader(new CinHeader((byte) 21, _type));
		request.addHeader(new CinHeader((byte) 5, _messageId));
		request.addBody(new CinBody(_message));

		_client.createTransaction(request, this).sendRequest();
	}

	public void sendVoiceClip(byte[] clip) {
		CinRequest request = new CinRequest((byte) 18);
		// Clips may be sent without a prior start, in which case a null id gets a UUID here.
		if (_messageId == null) {
			_messageId = CinHelper.getUUID();
		}
		request.addHeader(new CinHeader((byte) 5, _messageId));
		request.addHeader(new CinHeader((byte) 2, _peerId));
		request.addHeader(new CinHeader((byte) 13, (byte) 2));
		request.addBody(clip);

		_client.createTransaction(request, this).sendRequest();
	}

	/**
	 * Sends no body and creates no id, so a start or clip must have set _messageId first.
	 */
	public void sendVoiceEnd() {
		CinRequest request = new CinRequest((byte) 18);
		request.addHeader(new CinHeader((byte) 5, _messageId));
		request.addHeader(new CinHeader((byte) 2, _peerId));
		request.addHeader(new CinHeader((byte) 13, (byte) 3));

		_client.createTransaction(request, this).sendRequest();
	}

	public void setReceiveEvent(Event4ReceiveVoice recvEvent) {
		this._receiveEvent = recvEvent;
	}

	/**
	 * The listener must also implement Event4Message, because it is cast to one and stored in
	 * _event, which receives setMobileNo and the results of method-2 requests.
	 */
	public void setSendEvent(Event4SendVoice sendEvent) {
		_sendEvent = sendEvent;
		_event = (Event4Message) sendEvent;
	}

}
