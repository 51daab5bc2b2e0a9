package com.dalnetix.cintransaction.cinmessage;

import java.nio.ByteBuffer;

/**
 * Reads one whole frame, as written by CinMessage.toBytes, back into a message of its kind.
 */
public class CinMessageReader {
	public static CinMessage parse(byte[] data) {
		ByteBuffer b = ByteBuffer.wrap(data);
		b.getInt();
		byte kind = b.get();
		byte code = b.get();
		CinMessage m = kind == 1 ? new CinRequest(code) : kind == 2 ? new CinResponse(code) : new CinMessage(code);
		m.setKey(b.getInt() & 0xFFFFFFFFL);
		for (int i = b.getShort() & 0xFFFF; i > 0; i--) {
			byte type = b.get();
			byte[] v = new byte[b.getInt()];
			b.get(v);
			m.addHeader(new CinHeader(type, v));
		}
		for (int i = b.getShort() & 0xFFFF; i > 0; i--) {
			byte[] v = new byte[b.getInt()];
			b.get(v);
			m.addBody(v);
		}
		return m;
	}
}
