package com.dalnetix.cinclient.socket;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

/**
 * A response and the pending transaction it answers; the transaction is null when none matched.
 */
class CinSocketTask {
	final CinResponse response;
	final CinTransaction transaction;

	CinSocketTask(CinResponse response, CinTransaction transaction) {
		this.response = response;
		this.transaction = transaction;
	}
}
