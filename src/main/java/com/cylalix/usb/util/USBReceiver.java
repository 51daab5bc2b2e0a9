/*
 * Turns USB broadcasts into empty messages on the given handler, using the codes USBConnHandler
 * dispatches; any other action is ignored.
 */
package com.cylalix.usb.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Handler;

/**
 * USB 授权结果（what 2 授权、3 拒绝）与设备拔出（what 4）
 */
class USBReceiver extends BroadcastReceiver {
	private Handler handler;

	USBReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (USBUtil.ACTION_USB_PERMISSION.equals(intent.getAction())) {
			// A missing permission extra counts as denied and sends 3.
			handler.sendEmptyMessage(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) ? 2 : 3);
		} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
			handler.sendEmptyMessage(4);
		}
	}
}
