/*
 * Shares one default Bluetooth adapter through a static field, and wraps starting and cancelling
 * discovery so that a device without Bluetooth yields false instead of a NullPointerException.
 */
package com.icbc.mpay.util;

import android.bluetooth.BluetoothAdapter;

/**
 * 本机蓝牙适配器（无蓝牙时为 null）
 */
public class BlueToothConfig {
	public static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	public static boolean startDiscovery() {
		return mBluetoothAdapter != null && mBluetoothAdapter.startDiscovery();
	}

	public static boolean cancelDiscovery() {
		return mBluetoothAdapter != null && mBluetoothAdapter.cancelDiscovery();
	}
}
