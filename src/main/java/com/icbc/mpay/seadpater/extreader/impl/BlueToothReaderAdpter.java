/*
 * Wraps an external Bluetooth card reader as a single shared adapter that reaches the reader
 * through one static AndroidDeviceApi. initBluetooth initialises that API and connectDevice
 * attaches a BluetoothDevice. sendApdu then turns a hex command into bytes, exchanges it, and
 * returns the reply as lowercase hex. A reply that is only a 61xx status triggers a second GET
 * RESPONSE exchange. isCardConnected and closeCard return true without touching the reader, and
 * getAdapterVersion returns a fixed value.
 */
package com.icbc.mpay.seadpater.extreader.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.icbc.mpay.seadpater.extreader.IBlueToothReaderAdpter;
import com.cylalix.comm.inter.ICommunication;
import com.cylalix.device.inter.AndroidDeviceApi;

public class BlueToothReaderAdpter implements IBlueToothReaderAdpter {
	private static IBlueToothReaderAdpter instance = null;
	private static final String TAG = "whty ExtReader";
	/**
	 * initBluetooth, connectDevice, disconnectDeviece and sendApdu all work on this one static
	 * instance, so every caller of getInstance shares the same connection.
	 */
	private static ICommunication<Boolean, Context, Object> deviceApi = new AndroidDeviceApi<Boolean, Context, Object>();

	private BlueToothReaderAdpter() {

	}

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static IBlueToothReaderAdpter getInstance() {
		if (instance == null) {
			instance = new BlueToothReaderAdpter();
		}
		return instance;
	}

	public static void main(String[] args) {
	}

	/**
	 * 字符串转化为字节数组
	 * 
	 * @param hexString2
	 * @return 字节数组
	 */
	private byte[] stringToBytes(String hexString2) {
		// Null, empty or odd-length input yields null; otherwise each pair of hex digits becomes
		// one byte, e.g. "00a4" gives {0x00, (byte) 0xA4}. A pair that is not hex makes
		// Integer.parseInt throw NumberFormatException.
		byte[] octets;
		if (hexString2 == null || hexString2.length() == 0
				|| hexString2.length() % 2 != 0) {
			octets = null;
		} else {
			octets = new byte[hexString2.length() / 2];
			StringBuffer st = new StringBuffer(hexString2);
			for (int i = 0; i < st.length() - 1; i += 2) {
				String string = hexString2.substring(i, i + 2);
				octets[i / 2] = (byte) Integer.parseInt(string, 16);
			}
		}
		return octets;
	}

	@Override
	public String getAdapterName() {
		return sendApdu("");
	}

	@Override
	public String getAdapterVersion() {
		return "";
	}

	@Override
	public boolean initReader() {
		String ret = sendApdu("fefefefe00");
		if (ret != null && !ret.startsWith("") && ret.endsWith("9000")) {
			return true;
		}
		return false;
	}

	@Override
	public boolean initBluetooth(Context context) {
		return deviceApi.init(context, "BlueToothDevice", "1");
	}

	@Override
	public String cardATR() {
		String ret = sendApdu("fefefefe00");
		if(ret.startsWith("")){
			ret = null;
		}
		return ret;
	}

	@Override
	public String getDeviceVersion() {
		return sendApdu("");
	}

	@Override
	public boolean isCardConnected() {
		return true;
	}

	@Override
	public boolean closeCard() {
		return true;
	}

	@Override
	public boolean connectDevice(BluetoothDevice device) {
		return deviceApi.connect(device);
	}

	@Override
	public boolean disconnectDeviece() {
		deviceApi.disConnect();
		// The outcome of disConnect is not checked; false is returned whenever disConnect returns
		// normally.
		return false;
	}

	@Override
	public String sendApdu(String strApdu) {
		Log.d(TAG, "sendapdu:" + strApdu);
		byte[] cmd = stringToBytes(strApdu);
		// Shared receive buffer: totalReceived tells how many of its 300 bytes hold the reply.
		byte[] response = new byte[300];
		int cmdbuflen = cmd.length;
		Integer totalReceived = deviceApi.transCommand(cmd, cmdbuflen,
				response, 3000L);
		Log.d(TAG, "" + totalReceived);

		// Keeps only the first reply byte as two lowercase hex digits; when the card sent just a
		// status word this is SW1, e.g. 0x61 gives "61".
		String resCode = bytesToHexString(response, cmdbuflen).substring(0, 2);
		Log.d(TAG, "resCode:" + resCode);

		byte[] getResCommand = new byte[5];
		boolean getRes = false;
		String cardResponse = null;
		// Fewer than two bytes cannot hold a status word, so the exchange counts as failed and
		// null is returned.
		if (totalReceived < 2) {
			Log.d(TAG, "sendCmdRes fail");
			return null;
		} else {
			Log.d(TAG, "resCode:" + resCode);
			// ISO 7816 status 61xx means more data is waiting and SW2 gives its length, e.g. a
			// reply 61 1A yields a GET RESPONSE whose last byte asks for 0x1A bytes.
			if (resCode.equals("61") && totalReceived == 2) {
				// build a GET RESPONSE command for the remaining data
				getResCommand[0] = 0;
				getResCommand[1] = -64;
				getResCommand[2] = 0;
				getResCommand[3] = 0;
				getResCommand[4] = response[1];
				getRes = true;
			} else if (resCode.equalsIgnoreCase("") && totalReceived == 2) {
				// resend the command header with the length the card reported
				getResCommand[0] = cmd[0];
				getResCommand[1] = cmd[1];
				getResCommand[2] = cmd[2];
				getResCommand[3] = cmd[3];
				getResCommand[4] = response[1];
				getRes = true;
			}
			Log.d(TAG, "resCode" + resCode + " does not match!");
		}
		if (getRes) {
			byte[] response2 = new byte[300];
			int getResCommandLen = getResCommand.length;
			totalReceived = deviceApi.transCommand(getResCommand,
					getResCommandLen, response2, 3000L);
			// If the follow-up reply is at least two bytes but does not end in 90 00, cardResponse
			// stays null.
			if (totalReceived < 2) {
				Log.d(TAG, "getRes fail:" + totalReceived);
				cardResponse = null;
			} else if (response2[totalReceived - 2] == -112
					&& response2[totalReceived - 1] == 0) {
				Log.d(TAG, "getRes success");
				cardResponse = bytesToHexString(response2, totalReceived);
			}
		} else {
			// Without a follow-up, all received bytes, status word included, are returned as hex.
			cardResponse = bytesToHexString(response, totalReceived);
		}
		return cardResponse;
	}

	/**
	 * 字节数组转换为字符串
	 * 
	 * @param bytes
	 * @param size
	 * @return 16进制字符串
	 */
	private String bytesToHexString(byte[] bytes, int size) {
		StringBuilder stringBuilder = new StringBuilder("");
		// Returns null for a null or empty array or a non-positive size; otherwise the first size
		// bytes become two lowercase digits each, e.g. {(byte) 0x90, 0x00} with size 2 gives
		// "9000". size must not exceed bytes.length.
		if (bytes == null || bytes.length <= 0 || size <= 0) {
			return null;
		}
		for (int i = 0; i < size; i++) {
			int v = bytes[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

}
