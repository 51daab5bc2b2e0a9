/*
 * Callback invoked with each CinMessage the socket receives.
 */
package com.dalnetix.cinclient.socket;

import com.dalnetix.cintransaction.cinmessage.CinMessage;

public interface ICinSocketReceiveHandler {
	void received(CinMessage message);
}
