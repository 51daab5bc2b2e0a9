/*
 * Hands CCID responses already collected by the Bluetooth comm thread to callers, one per call.
 */
package com.cylalix.bluetoothsdk.util;

import com.cylalix.bluetoothsdk.connect.CommThread;

public class Protocols {
	/** 取出下一条已收齐的 CCID 数据，无数据时返回 0 */
	public static int getNextCCID(byte[] out) {
		byte[] data = CommThread.ccidCache.poll();
		if (data == null) {
			return 0;
		}
		// out must hold at least data.length bytes, or arraycopy throws.
		System.arraycopy(data, 0, out, 0, data.length);
		return data.length;
	}
}
