/*
 * Trace sink read through CinClient.getTracer; CinDebugTracer logs to logcat and CinEmptyTracer
 * discards.
 */
package com.dalnetix.cinclient;

import com.dalnetix.cintransaction.cinmessage.CinMessage;

public interface CinTracer {
	void info(String text);

	void info(String text, CinMessage message);
}
