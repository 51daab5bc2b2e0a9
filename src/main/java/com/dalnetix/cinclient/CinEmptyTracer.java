/*
 * Discards every trace line and message.
 */
package com.dalnetix.cinclient;

import com.dalnetix.cintransaction.cinmessage.CinMessage;

public class CinEmptyTracer implements CinTracer {
	public void info(String text) {
	}

	public void info(String text, CinMessage message) {
	}
}
