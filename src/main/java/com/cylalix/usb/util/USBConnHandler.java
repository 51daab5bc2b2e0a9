/*
 * Turns USB event messages into calls on four abstract callbacks that a subclass supplies; each
 * message is handled on the handler's looper thread, and any what outside 1 to 4 is ignored.
 */
package com.cylalix.usb.util;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;

/**
 * USB 事件：1 发现设备（obj 为 UsbDevice），2 已授权，3 未授权，4 设备拔出
 */
public abstract class USBConnHandler extends Handler {
	public abstract void onUSBDevice_Found(UsbDevice device);

	public abstract void onUSBDevice_ConnectSuccess();

	public abstract void onUSBDevice_ConnectFail();

	public abstract void onUSBDevice_Disconnect();

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			onUSBDevice_Found((UsbDevice) msg.obj);
			break;
		case 2:
			onUSBDevice_ConnectSuccess();
			break;
		case 3:
			onUSBDevice_ConnectFail();
			break;
		case 4:
			onUSBDevice_Disconnect();
			break;
		}
	}
}
