/*
 * Holds the logged-on account's id, credential and push token, plus two values the logon reply
 * fills in. It sends the keep-alive, offline-message and push-token requests. Keep-alive and
 * push-token transactions name this object as their listener and carry their own listener or token
 * as the transaction state object. All three outcome callbacks funnel into done, which tells the
 * two request kinds apart by the request's method byte.
 */
package com.dalnetix.cinclient.service;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.service.entity.TokenInfo;
import com.dalnetix.cinclient.service.entity.UserSetting;
import com.dalnetix.cinclient.service.event.Event4KeepAlive;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.CinTransactionEvent;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

/**
 * The logged-on account and its account-level requests: keep-alive (method 5), offline messages
 * (method 8) and the push token (method 9, event 1).
 */
public class CinUser implements CinTransactionEvent {
	private static CinClient _client;
	private final long userId;
	private final byte[] credential;
	private final String deviceToken;
	/**
	 * Defaults to 300000 ms (five minutes) until setExpire stores the interval from the logon
	 * reply.
	 */
	private long expire = 300 * 1000;
	private long smsLeftQuota;

	public CinUser(long userId, byte[] credential, String deviceToken, UserSetting setting) {
		this.userId = userId;
		this.credential = credential;
		this.deviceToken = deviceToken;
	}

	public static void initialize(CinClient client) {
		_client = client;
	}

	public long getUserId() {
		return userId;
	}

	public byte[] getCredential() {
		return credential;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	/**
	 * Keep-alive interval in ms, as the logon reply set it.
	 */
	public long getExpire() {
		return expire;
	}

	public void setExpire(long expire) {
		this.expire = expire;
	}

	public long getSmsLeftQuota() {
		return smsLeftQuota;
	}

	public void setSmsLeftQuota(long smsLeftQuota) {
		this.smsLeftQuota = smsLeftQuota;
	}

	public void keepAlive(Event4KeepAlive event) {
		CinRequest req = new CinRequest((byte) 5);
		req.addHeader(new CinHeader((byte) 1, userId));
		CinTransaction t = _client.createTransaction(req, this);
		// The keep-alive listener rides on the transaction, so concurrent keep-alives each report
		// to their own listener.
		t.setStateObject(event);
		t.sendRequest();
	}

	/**
	 * Messages kept while this user was offline then arrive as requests with header 12 = 1.
	 */
	public void getOfflineMessage() {
		// Sent with no listener, so neither success nor failure of this request is reported.
		_client.createTransaction(new CinRequest((byte) 8), null).sendRequest();
	}

	public void updatePushToken(TokenInfo token) {
		CinRequest req = new CinRequest((byte) 9);
		// Header 13 carries event 1, header 23 the push service name, header 5 the raw token
		// bytes.
		req.addHeader(new CinHeader((byte) 13, (byte) 1));
		req.addHeader(new CinHeader((byte) 23, token.getName()));
		req.addHeader(new CinHeader((byte) 5, token.getToken()));
		CinTransaction t = _client.createTransaction(req, this);
		t.setStateObject(token);
		t.sendRequest();
	}

	public void onResponseReceived(CinTransaction trans) {
		// Only response code -128 counts as success; any other status becomes a failure.
		done(trans, trans.response().isResponseCode((byte) -128));
	}

	public void onSendFailed(CinTransaction trans) {
		done(trans, false);
	}

	public void onTimeout(CinTransaction trans) {
		done(trans, false);
	}

	private void done(CinTransaction trans, boolean ok) {
		// Only keep-alive (method 5) and push-token requests use this object as listener, so every
		// non-5 request is the push-token one. A keep-alive sent with a null listener reports
		// nothing. A push-token failure does not hand back the token.
		if (trans.request().isMethod((byte) 5)) {
			Event4KeepAlive event = (Event4KeepAlive) trans.getStateObject();
			if (event != null && ok)
				event.onKeepAliveOK();
			else if (event != null)
				event.onKeepAliveFailed();
		} else if (ok)
			_client.getEvent().onUpdatePushTokenOK((TokenInfo) trans.getStateObject());
		else
			_client.getEvent().onUpdatePushTokenFailed();
	}
}
