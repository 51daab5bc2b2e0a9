/*
 * Keeps one counter per message kind in each direction, loaded from and saved under keys such as
 * sent_text or received_audio.
 */
package com.icbc.im.setting;

import android.content.Context;

/** Counts the IM messages sent and received, by kind. */
public class DataFlowSetting extends FileSetting {

	public enum MsgType {
		text, image, audio
	}

	private final long[] sent = new long[MsgType.values().length];
	private final long[] received = new long[MsgType.values().length];

	public DataFlowSetting(Context context, String file) {
		super(context, file);
	}

	@Override
	public synchronized void load() {
		for (MsgType t : MsgType.values()) {
			sent[t.ordinal()] = prefs.getLong("sent_" + t, 0);
			received[t.ordinal()] = prefs.getLong("received_" + t, 0);
		}
	}

	/**
	 * Increments the counter in memory and stores the new total at once; for example, a third sent
	 * image stores sent_image=3. Synchronized so that concurrent calls do not lose counts.
	 */
	public synchronized void record(MsgType type, boolean isSent) {
		long[] counts = isSent ? sent : received;
		counts[type.ordinal()]++;
		prefs.edit().putLong((isSent ? "sent_" : "received_") + type, counts[type.ordinal()]).apply();
	}
}
