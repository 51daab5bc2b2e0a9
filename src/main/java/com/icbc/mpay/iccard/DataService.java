/*
 * Parses TLV bytes into a tag-to-value map that callers query by tag number. Successive parseTLV
 * calls add to the same map unless reset is set. A multi-byte tag is packed big-endian into one
 * int, so 9F 38 becomes 0x9F38.
 */
package com.icbc.mpay.iccard;

import java.util.HashMap;
import java.util.Map;

/**
 * BER-TLV 解析：1~3字节标签，1~3字节长度；recurse 时进入复合标签（如 6F、A5、70、77、BF0C）
 */
public class DataService {
	public static final int CMD_SELECT = 1;
	public static final int CMD_READ_RECORD = 2;
	public static final int TAG_SFI = 0x88;
	public static final int TAG_AID = 0x4F;

	private Map<Integer, byte[]> tags = new HashMap<Integer, byte[]>();

	public void parseTLV(byte[] buf, int len, int cmd, boolean reset, boolean recurse) {
		if (reset) {
			tags.clear();
		}
		// len is capped at the buffer length so that parsing cannot run past the array.
		parse(buf, 0, Math.min(len, buf.length), recurse);
	}

	private void parse(byte[] buf, int pos, int end, boolean recurse) {
		while (pos < end) {
			int first = buf[pos] & 0xFF;
			// Bytes 00 and FF are treated as padding between objects and are skipped.
			if (first == 0x00 || first == 0xFF) {
				pos++;
				continue;
			}
			int tag = buf[pos++] & 0xFF;
			if ((first & 0x1F) == 0x1F) {
				do {
					if (pos >= end) {
						return;
					}
					tag = (tag << 8) | (buf[pos] & 0xFF);
				} while ((buf[pos++] & 0x80) != 0);
			}
			if (pos >= end) {
				return;
			}
			int len = buf[pos++] & 0xFF;
			// A length byte of 0x81 or 0x82 announces one or two following length bytes; longer
			// forms, or too few bytes left, stop parsing.
			if (len > 0x80) {
				int n = len - 0x80;
				if (n > 2 || pos + n > end) {
					return;
				}
				len = 0;
				for (int i = 0; i < n; i++) {
					len = (len << 8) | (buf[pos++] & 0xFF);
				}
			}
			if (pos + len > end) {
				return;
			}
			byte[] value = new byte[len];
			System.arraycopy(buf, pos, value, 0, len);
			// A later object with the same tag replaces the earlier value.
			tags.put(tag, value);
			// Bit 0x20 of the first tag byte marks a constructed object. Its value is parsed
			// again, so the inner tags land in the same map next to the outer value.
			if (recurse && (first & 0x20) != 0) {
				parse(buf, pos, pos + len, true);
			}
			pos += len;
		}
	}

	public byte[] getTagValue(int tag) {
		return tags.get(tag);
	}
}
