/*
 * Uploads the user's own card as the body of one request and reports OK or failed to the listener
 * given at construction. Only response code -128 counts as OK. A non-OK status, a send failure and
 * a timeout all end in updateSelfCardFailed. The listener is called without a null check, so it
 * must not be null.
 */
package com.dalnetix.cinclient.service;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.service.entity.VisitingCard;
import com.dalnetix.cinclient.service.event.Event4UpdateSelfCard;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.CinTransactionEvent;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

/**
 * Stores the user's own card on the server (method 15, event 3).
 */
public class UpdateSelfCard implements CinTransactionEvent {
	private static CinClient _client;
	private final Event4UpdateSelfCard event;

	public UpdateSelfCard(Event4UpdateSelfCard event) {
		this.event = event;
	}

	public static void initialize(CinClient client) {
		_client = client;
	}

	public void update(VisitingCard card) {
		CinRequest req = new CinRequest((byte) 15);
		// Header 13 = 3 selects the self-card event; the card's serialized update message travels
		// as the single body.
		req.addHeader(new CinHeader((byte) 13, (byte) 3));
		req.addBody(card.buildUpdateBody().toBytes());
		_client.createTransaction(req, this).sendRequest();
	}

	public void onResponseReceived(CinTransaction trans) {
		if (trans.response().isResponseCode((byte) -128))
			event.updateSelfCardOK();
		else
			event.updateSelfCardFailed();
	}

	public void onSendFailed(CinTransaction trans) {
		event.updateSelfCardFailed();
	}

	public void onTimeout(CinTransaction trans) {
		event.updateSelfCardFailed();
	}
}
