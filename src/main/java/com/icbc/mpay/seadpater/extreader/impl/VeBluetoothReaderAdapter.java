/*
 * Implements the Bluetooth reader interface by delegating to static VeReaderAPI methods. Each card
 * or reader query is one VeReaderAPI.sendCommand call, and any exception from it is printed and
 * turned into null or false. initAudio and uninitAudio always return false, and initBluetooth
 * returns true without doing anything. Connecting and disconnecting go straight to VeReaderAPI.
 */
package com.icbc.mpay.seadpater.extreader.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.icbc.mpay.util.CommonMethods;
import com.icbc.mpay.seadpater.extreader.IBlueToothReaderAdpter;

public class VeBluetoothReaderAdapter implements IBlueToothReaderAdpter
{

	private static IBlueToothReaderAdpter instance = null;

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static IBlueToothReaderAdpter getInstance() {
		if (instance == null) {
			instance = new VeBluetoothReaderAdapter();
		}
		return instance;
	}

	@Override
	public String getAdapterName() {
		String ret = null;
		try {
			ret = VeReaderAPI.sendCommand("");
			if (ret != null && ret.endsWith("")) {
				// Drops the last six characters, converts the rest with CommonMethods.str2Bcd and
				// decodes the bytes with the platform default charset. A reply shorter than six
				// characters makes substring throw, and since ret already holds the raw reply,
				// that raw reply is returned.
				ret = ret.substring(0, ret.length() - 6);
				byte[] retBytes = CommonMethods.str2Bcd(ret);
				String str = new String(retBytes);
				ret = str;
			}
		} catch (Exception e) {
			// Any failure in sending or decoding is printed here rather than thrown, leaving ret
			// with whatever it held at that point.
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public String getAdapterVersion()
	{
		String ret = null;
		try {
			ret = VeReaderAPI.sendCommand("");
			if (ret != null && ret.endsWith("")) {
				ret = ret.replace("", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public boolean initReader() {
		try {
			String ret = VeReaderAPI.sendCommand("");
			if (ret != null && ret.endsWith("")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean uninitAudio() {
		return false;
	}

	@Override
	public String cardATR() {
		String ret = null;
		try {
			ret = VeReaderAPI.sendCommand("");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public String getDeviceVersion() {
		String ret = null;
		try {
			ret = VeReaderAPI.sendCommand("");
			if (ret != null && ret.endsWith("")) {
				ret = ret.replace("", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public boolean isCardConnected() {
		try {
			String ret = VeReaderAPI.sendCommand("");
			if (ret != null && ret.endsWith("")) {
				ret = ret.replace("", "");
				if (ret.equals("")) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean closeCard() {
		try {
			String ret = VeReaderAPI.sendCommand("");
			if (ret != null && ret.endsWith("")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String sendApdu(String strApdu) {
		String ret = null;
		try {
			// The APDU string goes to VeReaderAPI unchanged; an exception yields null.
			ret = VeReaderAPI.sendCommand(strApdu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public boolean initAudio(Context mainActivity) {
		return false;
	}

	@Override
	public boolean initBluetooth(Context context) {
		return true;
	}

	public boolean connectDevice(BluetoothDevice device) {
		// Not marked @Override, but this is the interface's connect operation; the result is
		// VeReaderAPI's.
		return VeReaderAPI.connectDevice(device);
	}

	@Override
	public boolean disconnectDeviece() {
		// True is returned whenever VeReaderAPI.disconnectDevice returns normally; an exception
		// from it is not caught here.
		VeReaderAPI.disconnectDevice();
		return true;
	}
}
