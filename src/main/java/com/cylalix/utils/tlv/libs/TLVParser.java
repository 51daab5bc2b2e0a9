/*
 * Walks the data as tag, length, value records, copying each value and keeping those whose tag is
 * accepted, in input order.
 */
package com.cylalix.utils.tlv.libs;

import java.util.ArrayList;
import java.util.List;

/**
 * 读卡器设备信息：1字节标签、1字节长度，只保留接受的标签；数据格式错误时返回 null
 */
public class TLVParser {
	private byte[] acceptedTags;

	public TLVParser(byte[] acceptedTags) {
		this.acceptedTags = acceptedTags;
	}

	public TLV[] getTLVs(byte[] data) {
		List<TLV> list = new ArrayList<TLV>();
		for (int pos = 0; pos < data.length;) {
			// A header or value running past the end rejects the whole input: 01 05 AA needs 7
			// bytes but has 3, so null.
			if (pos + 2 > data.length || pos + 2 + (data[pos + 1] & 0xFF) > data.length) {
				return null;
			}
			int tag = data[pos];
			byte[] value = new byte[data[pos + 1] & 0xFF];
			System.arraycopy(data, pos + 2, value, 0, value.length);
			pos += 2 + value.length;
			for (byte t : acceptedTags) {
				if (t == tag) {
					list.add(new TLV(value));
				}
			}
		}
		// Empty data yields an empty array, not null.
		return list.toArray(new TLV[0]);
	}
}
