/*
 * Turns Bluetooth broadcasts into app state: each found device joins a running map, and a snapshot
 * of the whole map goes to the handler, while link-level connect and disconnect broadcasts only
 * set the shared static flag BlueToothUtil.ACL_BT_CONN_STATE.
 */
package com.icbc.mpay.util;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 蓝牙广播：发现设备时以地址为键汇总后向 handler 发 what=1；链路连上或断开时更新连接状态
 */
public class BlueToothReceiver extends BroadcastReceiver {
	private Handler handler;
	/**
	 * Keyed by address and kept in insertion order, so a device reported twice replaces its own
	 * entry and keeps its first-found position; the map lives as long as this receiver.
	 */
	private Map<String, BluetoothDevice> devices = new LinkedHashMap<String, BluetoothDevice>();

	public BlueToothReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			devices.put(device.getAddress(), device);
			// Sends a copy, so the handler side iterates a map that later discoveries cannot
			// change under it.
			handler.obtainMessage(1, new LinkedHashMap<String, BluetoothDevice>(devices)).sendToTarget();
		} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			BlueToothUtil.ACL_BT_CONN_STATE = true;
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			BlueToothUtil.ACL_BT_CONN_STATE = false;
		}
	}
}
