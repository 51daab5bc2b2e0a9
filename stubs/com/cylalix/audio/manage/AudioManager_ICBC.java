package com.cylalix.audio.manage;

import android.content.Context;

import java.util.Arrays;

import stub.card.SimCard;

/**
 * Stands in for the audio-jack reader's modem driver: an empty command is the reader's power and
 * status command, answered 01 9000 (card present); any other command goes to the simulated card.
 */
public class AudioManager_ICBC {
	private static boolean open;

	public static boolean open(Context context) {
		return open = context != null;
	}

	public static boolean isOpen() {
		return open;
	}

	public static void close() {
		open = false;
	}

	/** The power commands' prefix is a modem framing detail the stand-in does not model. */
	public static void setCmdPrefix(boolean prefix) {
	}

	public static int transmit(byte[] cmd, int len, byte[] resp) {
		if (!open) {
			return -1;
		}
		byte[] r = len == 0 ? new byte[] { 1, (byte) 0x90, 0 } : SimCard.get().transmit(Arrays.copyOf(cmd, len));
		System.arraycopy(r, 0, resp, 0, r.length);
		return r.length;
	}
}
