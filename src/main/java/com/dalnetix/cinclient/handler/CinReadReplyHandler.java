package com.dalnetix.cinclient.handler;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

/**
 * Read report (method 4): the peer in From has read message header 5.
 */
public class CinReadReplyHandler {
	private static CinClient _client;

	public static void initialize(CinClient client) {
		_client = client;
	}

	public static void process(CinRequest request, CinTransaction transaction) {
		_client.getEvent().onReadReplyReceived(request.From.getInt64(), request.getHeader((byte) 5).getValue());
	}
}
