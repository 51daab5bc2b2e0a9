package com.cylalix.usbsdk.util;

/**
 * CCID 帧：PC_to_RDR_XfrBlock 为 6F + dwLength(小端4字节) + 槽 + 序号 + BWI + wLevel(2) + 数据
 */
public class CCID {
	/** PC_to_RDR_Abort，读卡器以 81 (SlotStatus) 应答 */
	public static final byte[] CANCEL_CMD = { 0x72, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private static byte seq = 0;

	public static synchronized byte[] fillCmd(byte[] data, int len) {
		byte[] frame = new byte[len + 10];
		frame[0] = 0x6F;
		for (int i = 0; i < 4; i++) {
			frame[1 + i] = (byte) (len >> (8 * i));
		}
		frame[6] = seq++;
		System.arraycopy(data, 0, frame, 10, len);
		return frame;
	}
}
