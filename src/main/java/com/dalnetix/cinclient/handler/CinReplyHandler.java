/*
 * Turns a delivery report into onReplyReceived with the sender id, the raw header 5 bytes and a
 * numeric result. initialize must run before process.
 */
package com.dalnetix.cinclient.handler;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

/**
 * Delivery report (method 3): the peer in From got message header 5, with result header 10.
 */
public class CinReplyHandler {
	private static CinClient _client;

	public static void initialize(CinClient client) {
		_client = client;
	}

	public static void process(CinRequest request, CinTransaction transaction) {
		// A report without header 10 is passed on with result 0.
		long result = request.containsHeader((byte) 10) ? request.getHeader((byte) 10).getInt64() : 0;
		_client.getEvent().onReplyReceived(request.From.getInt64(), request.getHeader((byte) 5).getValue(), result);
	}
}
