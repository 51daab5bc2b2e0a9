/*
 * Requests one portrait by user id and reports the image bytes or a failure to a single listener
 * set through setEvent. The user id is read back from the request's header 2 in every callback, so
 * one instance can have several requests outstanding. With no listener set, results are dropped.
 */
package com.dalnetix.cinclient.service;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.service.event.Event4TakePortrait;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.CinTransactionEvent;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

/**
 * Fetches the portrait of a user or public account (method 15, event 2).
 */
public class TakePortrait implements CinTransactionEvent {
	private static CinClient _client;
	private Event4TakePortrait event;

	public static void initialize(CinClient client) {
		_client = client;
	}

	public void setEvent(Event4TakePortrait event) {
		this.event = event;
	}

	public void takePortrait(long userId) {
		CinRequest req = new CinRequest((byte) 15);
		// Header 13 = 2 selects the portrait event; header 2 names the user.
		req.addHeader(new CinHeader((byte) 13, (byte) 2));
		req.addHeader(new CinHeader((byte) 2, userId));
		_client.createTransaction(req, this).sendRequest();
	}

	public void onResponseReceived(CinTransaction trans) {
		long userId = trans.request().getHeader((byte) 2).getInt64();
		// A non -128 status and a success without a body both take the failure path, so the
		// listener sees onTakePortraitFailed for either.
		if (!trans.response().isResponseCode((byte) -128) || trans.response().getBody() == null)
			onSendFailed(trans);
		else if (event != null)
			event.onTakePortraitOK(userId, userId, trans.response().getBody().getValue());
	}

	public void onSendFailed(CinTransaction trans) {
		if (event != null)
			event.onTakePortraitFailed(trans.request().getHeader((byte) 2).getInt64());
	}

	/**
	 * A timeout is reported exactly like a send failure.
	 */
	public void onTimeout(CinTransaction trans) {
		onSendFailed(trans);
	}
}
