package com.dalnetix.cintransaction.cinmessage;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Cuts a byte stream into frames. One per connection: a frame split over reads waits here for the
 * rest, and one read may end several frames.
 */
public class CinMessageParser {
	private byte[] pending = new byte[0];

	public LinkedList<CinMessage> parse(byte[] buf, int len) {
		byte[] all = Arrays.copyOf(pending, pending.length + len);
		System.arraycopy(buf, 0, all, pending.length, len);
		LinkedList<CinMessage> list = new LinkedList<CinMessage>();
		int pos = 0;
		while (all.length - pos >= 4) {
			int n = ByteBuffer.wrap(all, pos, 4).getInt() + 4;
			if (all.length - pos < n)
				break;
			list.add(CinMessageReader.parse(Arrays.copyOfRange(all, pos, pos + n)));
			pos += n;
		}
		pending = Arrays.copyOfRange(all, pos, all.length);
		return list;
	}
}
