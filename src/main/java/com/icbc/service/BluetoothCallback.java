/*
 * Main-thread handler for Bluetooth reader events. A discovered-device map is passed on to the
 * Bluetooth utility's device picker, with this handler passed along too. A connect result sets the
 * global device mode and toasts the message text.
 */
package com.icbc.service;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.icbc.view.ToastUtil;

import java.util.Map;

/**
 * 蓝牙读卡器消息：1 发现设备（列出设备供选择），2 连接成功（蓝牙模式），3 连接失败（音频模式）
 */
class BluetoothCallback extends Handler {

	final ICBCSpecailCardService service;

	BluetoothCallback(ICBCSpecailCardService service) {
		// Bound to the main looper, so the device list and the toast run on the UI thread
		// whichever thread posts the message.
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			service.blueToothUtil.listDevice(service.activity, (Map<String, BluetoothDevice>) msg.obj, this);
		} else if (msg.what == 2 || msg.what == 3) {
			// what 2 gives mode 2 (Bluetooth) and what 3 falls back to mode 1 (audio); a null
			// msg.obj is shown as the text "null".
			ICBCSpecailCardService.deviceMode = msg.what == 2 ? 2 : 1;
			ToastUtil.show(service.activity, String.valueOf(msg.obj));
		}
	}
}
