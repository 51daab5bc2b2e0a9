/*
 * Forwards a typing request to the listener with only the sender's id. initialize must run before
 * process.
 */
package com.dalnetix.cinclient.handler;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

/**
 * Typing (method 12): the peer in From is typing.
 */
public class CinTypingHandler {
	private static CinClient _client;

	public static void initialize(CinClient client) {
		_client = client;
	}

	public static void process(CinRequest request, CinTransaction transaction) {
		_client.getEvent().onTypingReceived(request.From.getInt64());
	}
}
