/*
 * Turns USB events into toasts and drives the shared USBManage. A found device gets a permission
 * request through the static USBUtil, a successful connection opens the device that request
 * stored, and a disconnect closes the open connection.
 */
package com.cylalix.usb.manage;

import android.hardware.usb.UsbDevice;
import android.widget.Toast;

import com.cylalix.usb.util.USBConnHandler;
import com.cylalix.usb.util.USBUtil;

class MyUSBHandler extends USBConnHandler {
		MyUSBHandler(USBManage usbManage) {
			outer = usbManage;
		}

		/**
		 * Back-reference that supplies the context for toasts and receives the connect and
		 * disconnect calls.
		 */
		final USBManage outer;

		@Override
		public void onUSBDevice_ConnectFail() {
			Toast.makeText(outer.mContext, "没有USB权限，连接失败", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onUSBDevice_ConnectSuccess() {
			if(outer.connect(USBUtil.mUsbDevice))
				Toast.makeText(outer.mContext, "USB连接成功", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onUSBDevice_Disconnect() {
			Toast.makeText(outer.mContext, "USB设备连接断开", Toast.LENGTH_LONG).show();
			outer.disConnect();
		}

		@Override
		public void onUSBDevice_Found(UsbDevice device) {
			Toast.makeText(outer.mContext, "USB设备已连接", Toast.LENGTH_LONG).show();

			USBManage.utils.getUsbDevicePermission(device);
		}
	}
