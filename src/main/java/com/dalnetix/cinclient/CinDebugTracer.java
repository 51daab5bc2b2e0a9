/*
 * Logs to logcat under the tag CinClient; for a message it adds the method code, each header as
 * h<unsigned type>=<64-bit value>, and the body count.
 */
package com.dalnetix.cinclient;

import android.util.Log;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;

public class CinDebugTracer implements CinTracer {
	public void info(String text) {
		Log.d("CinClient", text);
	}

	public void info(String text, CinMessage message) {
		StringBuilder sb = new StringBuilder(text).append(" code:").append(message.getMethod());
		for (CinHeader h : message.getHeaders())
			sb.append(" h").append(h.getType() & 0xFF).append('=').append(h.getInt64());
		Log.d("CinClient", sb.append(" bodies:").append(message.getBodys().size()).toString());
	}
}
