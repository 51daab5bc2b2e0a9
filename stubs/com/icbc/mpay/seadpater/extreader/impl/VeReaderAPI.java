package com.icbc.mpay.seadpater.extreader.impl;

import android.bluetooth.BluetoothDevice;

import stub.card.SimCard;

/**
 * Stands in for the Vanstone Bluetooth reader SDK: once a device is connected, an empty command
 * powers the card on and answers its ATR plus 9000; an APDU is answered by the simulated card.
 */
public class VeReaderAPI {
	private static BluetoothDevice device;

	public static boolean connectDevice(BluetoothDevice reader) {
		device = reader;
		return device != null;
	}

	public static void disconnectDevice() {
		device = null;
	}

	public static String sendCommand(String command) throws Exception {
		if (device == null) {
			throw new IllegalStateException("reader not connected");
		}
		if (command.isEmpty()) {
			SimCard.get().reset();
			return SimCard.get().atr() + "9000";
		}
		return SimCard.get().transmit(command);
	}
}
