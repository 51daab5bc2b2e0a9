package com.sdcard.jni;

import java.io.File;
import java.util.Arrays;

import stub.card.SimCard;

/**
 * Stands in for the SD-card vendor JNI and the card's controller behind the connector file
 * (MPAYSSD0.sys / MPAY_SSD.sys): takes a request frame SSC(2) CMD(2) LEN(2) DATA LRC, with the
 * 32-byte prefix for card type 2, and answers SSC(2) STATUS(2) LEN(2) DATA LRC from the simulated
 * card. Commands: 0001 info, 0002 bind, 0003 unbind, 0101 disconnect, 0102 connect, 0103 ATR,
 * 0104 APDU, 0105 PPS. After connect (answered with SSC 0002) each frame must carry the next SSC.
 */
public class SDCardJNI {
	private static final byte[] RESPONSE_PREFIX = { 0x06, 0x0F, 0x19, 0x16, 0x1F, 0x16, 0x0C, 0x0B, 0x1F, 0x1F,
			0x18, 0x0E, 0x1A, 0x19, 0x03, 0x02, 0x1F, 0x0C, 0x04, 0x12, 0x16, 0x0F, 0x05, 0x0D, 0x06, 0x1B,
			(byte) 0xD0, 0x51, (byte) 0xA1, 0x30, (byte) 0xB1, 0x21 };
	private File file;
	private int cardType = 1;
	private int ssc = -1;

	public void initSDCard() {
		ssc = -1;
	}

	/** 0 when the connector file exists. */
	public int setFileName(String path) {
		file = new File(path);
		return file.isFile() ? 0 : -1;
	}

	public void setCardType(int type) {
		cardType = type;
	}

	public void removeFile() {
		file = null;
	}

	public void setCountSleepTimer(long timer) {
	}

	public boolean setPrintLog(boolean printLog) {
		return printLog;
	}

	public int shutdownSDCard() {
		ssc = -1;
		return 0;
	}

	public short interactSDCard(byte[] in, short inLen, byte[] out, short[] outLen) {
		if (file == null || !file.isFile()) {
			return 1;
		}
		int off = cardType == 1 ? 0 : 32;
		if (inLen < off + 7) {
			return 2;
		}
		int frameSsc = ((in[off] & 0xFF) << 8) | (in[off + 1] & 0xFF);
		int cmd = ((in[off + 2] & 0xFF) << 8) | (in[off + 3] & 0xFF);
		int len = ((in[off + 4] & 0xFF) << 8) | (in[off + 5] & 0xFF);
		if (off + 7 + len != inLen || lrc(in, off, inLen - 1) != in[inLen - 1]) {
			return 2;
		}
		byte[] data = Arrays.copyOfRange(in, off + 6, off + 6 + len);
		SimCard card = SimCard.get();
		int status = 0;
		byte[] resp = new byte[0];
		if (cmd == 0x0102) {
			ssc = 2;
			resp = new byte[] { 0, 2 };
			frameSsc = 0;
		} else if (cmd == 0x0101) {
			card.reset();
		} else if (cmd >= 0x0103 && cmd <= 0x0105) {
			if (ssc < 0 || frameSsc != ssc + 1) {
				status = 0x6A01;
			} else {
				ssc = ssc == 0xFFF ? 1 : ssc + 1;
				resp = cmd == 0x0103 ? SimCard.bytes(card.atr()) : cmd == 0x0104 ? card.transmit(data) : data;
			}
		} else if (cmd == 0x0001) {
			resp = new byte[] { 1 };
		} else if (cmd != 0x0002 && cmd != 0x0003) {
			status = 0x6A02;
		}
		byte[] frame = new byte[off + 7 + resp.length];
		System.arraycopy(RESPONSE_PREFIX, 0, frame, 0, off);
		frame[off] = (byte) (frameSsc >> 8);
		frame[off + 1] = (byte) frameSsc;
		frame[off + 2] = (byte) (status >> 8);
		frame[off + 3] = (byte) status;
		frame[off + 4] = (byte) (resp.length >> 8);
		frame[off + 5] = (byte) resp.length;
		System.arraycopy(resp, 0, frame, off + 6, resp.length);
		frame[frame.length - 1] = lrc(frame, off, frame.length - 1);
		System.arraycopy(frame, 0, out, 0, frame.length);
		outLen[0] = (short) frame.length;
		return 0;
	}

	private static byte lrc(byte[] b, int from, int to) {
		byte x = 0;
		for (int i = from; i < to; i++) {
			x ^= b[i];
		}
		return x;
	}
}
