/*
 * CinTransaction sets response() before each call. A -79 processing reply can trigger
 * onResponseReceived more than once.
 */
package com.dalnetix.cintransaction;

public interface CinTransactionEvent {
	void onResponseReceived(CinTransaction transaction);

	void onSendFailed(CinTransaction transaction);

	void onTimeout(CinTransaction transaction);
}
