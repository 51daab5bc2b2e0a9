/*
 * Owns the static USB state shared across the SDK: the UsbManager, the chosen device, its open
 * connection and the ID filters. The constructor registers a receiver for detach and permission
 * broadcasts and starts the polling thread. getUsbDevicePermission records a found device, connect
 * opens it, and transCommand hands the device and connection to USBApi.
 */
package com.cylalix.usb.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.cylalix.usbsdk.USBApi;

public class USBUtil implements IUSBMsg {
	private static final int BYTE_BUFF_MAX = 1024;
	public static boolean deviceConnected;
	public static UsbManager mUsbManager;
	public static UsbDevice mUsbDevice;
	public static UsbDeviceConnection mUsbDeviceConnection;
	private BroadcastReceiver receiver;
	public static String ACTION_USB_PERMISSION = "com.cylalix.USB.USB_PERMISSION";
	public static int[] VID, PID;
	private Context context;
	Handler handler;

	public USBUtil(Context context, Handler handler, int[] VID, int[] PID) {
		Log.d("usblistener", "start listen usb : USBUtil");
		// Reset so that a new poller runs even after an earlier device was found.
		deviceConnected = false;
		USBUtil.VID = VID;
		USBUtil.PID = PID;
		this.context = context;
		this.handler = handler;
		this.receiver = new USBReceiver(this.handler);

		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(ACTION_USB_PERMISSION);

		context.registerReceiver(receiver, filter);

		// Must be set before the thread starts, since the poller reads this field right away.
		mUsbManager = (UsbManager) this.context
				.getSystemService(Context.USB_SERVICE);
		Thread t = new USBListenerThread(this);
		t.start();
	}

	/**
	 * Linear search that returns true on the first equal element and false for an empty array.
	 */
	final boolean arrayElement(int[] ary, int i) {
		boolean m = false;
		for (int j = 0; j < ary.length; j++) {
			if (i == ary[j]) {
				m = true;
				break;
			}
		}
		return m;
	}

	public boolean connect(UsbDevice mUsbDev) {
		try {
			mUsbDeviceConnection = mUsbManager.openDevice(mUsbDev);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean disConnect() {
		try {
			// The null check makes repeated calls return true without touching a closed
			// connection.
			if (mUsbDeviceConnection != null) {
				mUsbDeviceConnection.close();
				mUsbDeviceConnection = null;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void getUsbDevicePermission(UsbDevice usbDevice) {
		// Stored before the request so that later connect and transCommand calls use this device.
		USBUtil.mUsbDevice = usbDevice;
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(ACTION_USB_PERMISSION), 0);
		mUsbManager.requestPermission(mUsbDevice, pIntent);

	}

	public int transCommand(byte[] data, int dataLen, byte[] out, long timeout,boolean isCancel) {
		// Both checks return -1, so the caller cannot tell a missing device from missing
		// permission.
		if (mUsbDevice == null) {
			return -1;
		} else if (!mUsbManager.hasPermission(mUsbDevice)) {
			return -1;
		} else {
			return USBApi.transCommand(data, dataLen, out, timeout, mUsbDevice,
					mUsbDeviceConnection,isCancel);
		}
	}

	public boolean unRegisterReceiver() {
		try {
			context.unregisterReceiver(receiver);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
