/*
 * Drives a card reader plugged into the headset jack through one static AndroidDeviceApi. Almost
 * every operation first checks the sticky headset-plug broadcast, which needs a Context stored by
 * registerReceiver or initAudio. Most operations then do one exchange and check for a trailing 90
 * 00 status word. The expected call order is initAudio (init and connect), then initReader, which
 * sets the static STATUS flag. sendApdu refuses to send while STATUS is false, and closeCard
 * clears the flag again after a successful exchange.
 */
package com.icbc.mpay.seadpater.extreader.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.icbc.mpay.seadpater.extreader.IExtReaderAdpter;
import com.icbc.mpay.util.InitUtils;
import com.cylalix.comm.inter.ICommunication;
import com.cylalix.device.inter.AndroidDeviceApi;
import com.cylalix.utils.tlv.libs.TLV;
import com.cylalix.utils.tlv.libs.TLVParser;

public class ExtReaderAdapter implements IExtReaderAdpter {

	private static InitUtils initUtils = null;
	private static final String TAG = "ExtReaderAdapter";
	/**
	 * Set by initReader and cleared by a failed initReader or a successful closeCard; sendApdu
	 * returns null while it is false.
	 */
	private static boolean STATUS = false;
	/**
	 * Stored by registerReceiver and initAudio; while it is null isAudioWireHeadsetOn returns
	 * false, so every headset-gated method fails.
	 */
	private static Context context;

	private static IExtReaderAdpter instance = null;

	private static ICommunication<Boolean, Context, Object> deviceApi = new AndroidDeviceApi<Boolean, Context, Object>();

	private static long timeOut = 3000;

	/**
	 * Null gives an empty string; each byte becomes two lowercase hex digits, e.g. {0x0A, (byte)
	 * 0xFF} gives "0aff".
	 */
	private static String bytesToHexString(byte[] src) {
		String result;
		if (src == null) {
			result = "";
		} else {
			StringBuffer stringBuffer = new StringBuffer();
			int length = src.length;
			int j = 0;
			for (; j < length;) {
				if ((src[j] & 0xFF) < 16)
					stringBuffer.append('0');
				stringBuffer.append(Integer.toHexString(src[j] & 0xff));
				j++;
			}
			result = stringBuffer.toString();
		}
		return result;
	}

	/**
	 * Behaves like java.util.Arrays.copyOfRange: from > to throws IllegalArgumentException, and a
	 * from outside 0..original.length throws ArrayIndexOutOfBoundsException.
	 */
	public static byte[] copyOfRange(byte[] original, int from, int to) {
		if (from > to) {
			throw new IllegalArgumentException();
		}

		int originalLength = original.length;
		if (from < 0 || from > originalLength) {
			throw new ArrayIndexOutOfBoundsException();
		}

		int newLength = to - from;
		// If to runs past the array, the tail is left as zeros, e.g. length 4, from 2, to 6 gives
		// {o[2], o[3], 0, 0}.
		int copyLength = Math.min(newLength, originalLength - from);

		byte[] result = new byte[newLength];
		System.arraycopy(original, from, result, 0, copyLength);
		return result;
	}

	private String getDeviceInfoByCmd(byte[] cmd) {

		TLVParser parser = new TLVParser(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		byte[] response = new byte[300];
		Integer recvtotallen = deviceApi
				.transCommand(cmd, cmd.length, response, timeOut);
		// Needs more than two bytes, so a reply holding only 90 00 yields null; the status word is
		// then cut off before TLV parsing.
		if (recvtotallen > 2 && (response[recvtotallen - 2] == (byte) 0x90)
				&& (response[recvtotallen - 1] == 0x00)) {
			byte[] data = new byte[recvtotallen - 2];
			System.arraycopy(response, 0, data, 0, recvtotallen - 2);
			TLV[] tlvs = parser.getTLVs(data);
			// Only the value of the first parsed TLV is returned, as hex; an empty parse result
			// gives null.
			if (tlvs != null && tlvs.length > 0) {
				return ExtReaderAdapter.bytesToHexString(tlvs[0].getData());
			}
		}
		return null;
	}

	public static IExtReaderAdpter getInstance() {
		if (instance == null) {
			instance = new ExtReaderAdapter();
		}
		return instance;
	}

	/**
	 * 检测耳机孔插入状态
	 */
	private boolean isAudioWireHeadsetOn() {
		// registerReceiver with a null receiver registers nothing and just returns the last sticky
		// HEADSET_PLUG intent, or null if none was sent.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.HEADSET_PLUG");
		boolean audio = false;
		if (context != null) {
			Intent intent = context.registerReceiver(null, filter);
			int deviceHasMicrophone = 0;
			int state = 0;
			if (intent != null) {
				state = intent.getExtras().getInt("state");
				deviceHasMicrophone = intent.getExtras().getInt("microphone");
			}
			// Counts as plugged only when the state and microphone extras are both 1, so
			// headphones without a microphone read as absent.
			audio = (deviceHasMicrophone == 1) && (state == 1);
		}
		return audio;
	}

	public static void main(String[] args) {

	}

	/**
	 * 字符串转换字节数组
	 * 
	 * @param temp
	 */
	private static byte[] str2bytes(String temp) {
		byte[] octets;
		// Null, empty or odd-length input yields null; otherwise each hex pair becomes one byte,
		// as in stringToBytes of the Bluetooth adapter.
		if (temp == null || temp.length() == 0 || temp.length() % 2 != 0) {
			octets = null;
		} else {
			octets = new byte[temp.length() / 2];
			StringBuffer st = new StringBuffer(temp);
			for (int i = 0; i < st.length() - 1; i += 2) {
				String string = temp.substring(i, i + 2);
				octets[i / 2] = (byte) Integer.parseInt(string, 16);
			}
			return octets;
		}
		return octets;
	}

	@Override
	public boolean initReader() {
		// Two exchanges in sequence: switchStatus must end in 90 00 before the second exchange,
		// and only a second reply ending in 90 00 sets STATUS.
		if (isAudioWireHeadsetOn()) {
			if (switchStatus()) {
				byte[] cmd = new byte[] {};
				byte[] response = new byte[300];
				int recvtotallen = deviceApi.transCommand(cmd, cmd.length,
						response, timeOut);
				if (recvtotallen < 2) {
					STATUS = false;
					return false;
				} else if (response[recvtotallen - 2] == (byte) 0x90
						&& response[recvtotallen - 1] == 0x00) {
					STATUS = true;
					return true;
				}
			}
		}
		// Covers no headset, a failed switchStatus, and a second reply of two or more bytes whose
		// status is not 90 00.
		STATUS = false;
		return false;
	}

	private static boolean switchStatus() {
		byte[] cmd = new byte[] {};
		byte[] response = new byte[300];
		Integer recvtotallen = deviceApi.transCommand(cmd, cmd.length,
				response, timeOut);
		// True only for a reply of at least two bytes that ends in 90 00.
		if (recvtotallen >= 2) {
			if (response[recvtotallen - 1] == 0
					&& response[recvtotallen - 2] == (byte) 0x90) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String cardATR() {
		if (isAudioWireHeadsetOn()) {
			byte[] cmd = new byte[] {};
			byte[] response = new byte[300];
			Integer recvtotallen = deviceApi.transCommand(cmd, cmd.length,
					response, timeOut);
			if (recvtotallen >= 2) {
				// to equals recvtotallen, which is within the 300-byte buffer, so no zero padding
				// is added; the hex keeps the trailing status word.
				byte[] data = copyOfRange(response, 0, recvtotallen);
				return bytesToHexString(data);
			}
		}

		return null;
	}

	@Override
	public String getDeviceVersion() {

		if (isAudioWireHeadsetOn()) {
			byte[] cmd = new byte[] {};
			return getDeviceInfoByCmd(cmd);
		}
		return null;
	}

	@Override
	public String getAdapterVersion() {
		return "";
	}

	@Override
	public String getAdapterName() {

		if (isAudioWireHeadsetOn()) {
			byte[] cmd = new byte[] {};
			return getDeviceInfoByCmd(cmd);
		}

		return null;
	}

	@Override
	public boolean isCardConnected() {
		if (isAudioWireHeadsetOn()) {
			byte[] cmd = new byte[] {};
			byte[] response = new byte[300];
			Integer recvtotallen = deviceApi.transCommand(cmd, cmd.length,
					response, timeOut);
			// Connected only when exactly three bytes came back, the last two are 90 00 and the
			// first byte is non-zero.
			if (recvtotallen == 3
					&& response[recvtotallen - 1] == 0
					&& response[recvtotallen - 2] == (byte) 0x90
					&& response[0] != 0x00) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean closeCard() {
		if (isAudioWireHeadsetOn()) {
			byte[] cmd = new byte[] {};
			byte[] response = new byte[300];
			Integer recvtotallen = deviceApi.transCommand(cmd, cmd.length,
					response, timeOut);
			if (recvtotallen >= 2) {
				if (response[recvtotallen - 1] == 0
						&& response[recvtotallen - 2] == (byte) 0x90) {
					// Clearing STATUS makes sendApdu refuse further commands until initReader
					// succeeds again.
					STATUS = false;
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void registerReceiver(Context ctx, Handler handler) {
		// The static context set here is what the headset checks use.
		context = ctx;
		if (initUtils == null) {
			initUtils = new InitUtils(ctx, handler);
		} else {
			// A previously created InitUtils is told to unregister before it is replaced, so at
			// most one is kept.
			unRegisterReceiver();
			initUtils = new InitUtils(ctx, handler);
		}
	}

	@Override
	public void unRegisterReceiver() {
		// Any exception from unregistering is swallowed, so callers never see a failure.
		try {
			if (initUtils != null) {
				initUtils.unRegisteReceiver();
			}
		} catch (Exception e) {
			return;
		}

	}

	@Override
	public String sendApdu(String strApdu) {

		String cardResponse = null;

		if (!STATUS) {
			Log.d(TAG, "无法通讯,设备通讯已关闭");
			return cardResponse;
		}

		if (isAudioWireHeadsetOn()) {
			Log.d(TAG, "检查到耳机孔已插入");
			byte[] cmd = str2bytes(strApdu);
			byte[] response = new byte[300];
			int cmdbuflen = cmd.length;
			Integer recvtotallen = deviceApi.transCommand(cmd, cmdbuflen,
					response, timeOut);
			if (recvtotallen >= 2) {
				// Copies only the bytes actually received, so the hex reply ends with the card's
				// status word.
				byte[] responseLeft = new byte[recvtotallen];
				System.arraycopy(response, 0, responseLeft, 0, recvtotallen);
				cardResponse = bytesToHexString(responseLeft);
			}
		}
		return cardResponse;
	}

	@Override
	public boolean initAudio(Context context) {
		// Sets the static context before the headset check, which needs it.
		ExtReaderAdapter.context = context;
		if (isAudioWireHeadsetOn()) {
			try {
				deviceApi.init(context, "AudioDevice", "ICBC_DRIVER");
				// The result of init is ignored; only a successful connect(null) makes this return
				// true, and any exception gives false.
				if (deviceApi.connect(null)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean uninitAudio() {
		try {
			// Returns true unless disConnect throws; releaseResource below does the same thing.
			deviceApi.disConnect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 释放资源
	 */
	@Override
	public boolean releaseResource() {
		try {
			deviceApi.disConnect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
