/*
 * Callback contract for showing a map of discovered Bluetooth devices in an Activity, with a
 * Handler for sending results back.
 */
package com.icbc.mpay.util;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import java.util.Map;

public interface IBlueToothMsg {
	public void listDevice(Activity activity, Map<String, BluetoothDevice> devices, Handler handler);
}
