package com.dalnetix.cintransaction.cinmessage;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Ordered headers and bodies under a code byte (method, or status for a response) and a key (the
 * transaction number). Frame: length int32 (bytes after it), kind byte (0 plain, 1 request, 2
 * response), code byte, key int32, header count u16 then per header type byte, length int32 and
 * value, body count u16 then per body length int32 and value. All integers big-endian.
 */
public class CinMessage {
	private final byte code;
	private long key;
	private final ArrayList<CinHeader> headers = new ArrayList<CinHeader>();
	private final ArrayList<CinBody> bodys = new ArrayList<CinBody>();

	public CinMessage(byte method) {
		code = method;
	}

	public void addHeader(CinHeader header) {
		headers.add(header);
	}

	public void addBody(CinBody body) {
		bodys.add(body);
	}

	public void addBody(byte[] body) {
		bodys.add(new CinBody(body));
	}

	public CinHeader getHeader(byte type) {
		for (CinHeader h : headers)
			if (h.isTypeOf(type))
				return h;
		return null;
	}

	public ArrayList<CinHeader> getHeaders() {
		return headers;
	}

	public ArrayList<CinHeader> getHeaders(byte type) {
		ArrayList<CinHeader> list = new ArrayList<CinHeader>();
		for (CinHeader h : headers)
			if (h.isTypeOf(type))
				list.add(h);
		return list;
	}

	public boolean containsHeader(byte type) {
		return getHeader(type) != null;
	}

	public CinBody getBody() {
		return bodys.isEmpty() ? null : bodys.get(0);
	}

	public ArrayList<CinBody> getBodys() {
		return bodys;
	}

	public byte getMethod() {
		return code;
	}

	public long getKey() {
		return key;
	}

	public void setKey(long key) {
		this.key = key;
	}

	public boolean isMessageType(CinMessageType type) {
		return type == CinMessageType.CinRequest ? this instanceof CinRequest : this instanceof CinResponse;
	}

	public CinRequest toRequest() {
		return (CinRequest) this;
	}

	public CinResponse toResponse() {
		return (CinResponse) this;
	}

	public ByteBuffer toByteBuffer() {
		int n = 14;
		for (CinHeader h : headers)
			n += 5 + h.getValue().length;
		for (CinBody b : bodys)
			n += 4 + b.getValue().length;
		ByteBuffer buf = ByteBuffer.allocate(n);
		buf.putInt(n - 4).put((byte) (this instanceof CinRequest ? 1 : this instanceof CinResponse ? 2 : 0)).put(code)
				.putInt((int) key).putShort((short) headers.size());
		for (CinHeader h : headers)
			buf.put(h.getType()).putInt(h.getValue().length).put(h.getValue());
		buf.putShort((short) bodys.size());
		for (CinBody b : bodys)
			buf.putInt(b.getValue().length).put(b.getValue());
		buf.flip();
		return buf;
	}

	public byte[] toBytes() {
		return toByteBuffer().array();
	}
}
