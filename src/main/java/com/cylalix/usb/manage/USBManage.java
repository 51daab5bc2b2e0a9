/*
 * Singleton front end over USBUtil and USBApi. init stores the context and the ID lists, then
 * builds the static USBUtil that polls for devices and reports to MyUSBHandler. Every later call
 * goes through that static instance, so init must run first.
 */
package com.cylalix.usb.manage;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.usb.util.ReflectUtils;
import com.cylalix.usb.util.USBUtil;
import com.cylalix.usbsdk.USBApi;
import com.cylalix.usbsdk.util.Utils;

public class USBManage<T, V, D> implements USBManageInterface<Boolean, Context, Object> {
	private static final String TAG = "USBManage";

	static USBUtil utils = null;
	private int[] VID, PID;
	Context mContext;
	

	private static USBManageInterface instance = null;
	
	public static USBManageInterface getInstance() {
		if (instance == null)
			instance = new USBManage();
		return instance;
	}

	@Override
	public Boolean init(Context cxt, Object ... obj) {
		Log.d("usblistener", "start listen usb : initUSB");

		// Must be set before listenUSBDevice, which builds USBUtil from this field rather than
		// from its context argument.
		mContext=cxt;
			// The ID arrays come from positions 1 and 2 of the varargs, so at least three elements
			// are required.
			VID = (int[]) obj[1];
			PID = (int[]) obj[2];
			return (listenUSBDevice(cxt, VID, PID));
	}

	@Override
	public int transCommand(byte[] pInData, int pInDataLen, byte[] pOutData,
			long pnTimeOut) {
		return utils.transCommand(pInData, pInDataLen, pOutData, pnTimeOut,false);
	}

	@Override
	public Object callMethod(Object[] obj) {
		Object value=null;
		// Expects the method name, target, arguments and parameter types in that order; any other
		// shape or a failed reflective call yields null.
		if (obj != null && obj.length == 4) {
			String methodName = (String) obj[0];
			Object object = obj[1];
			Object[] args = (Object[]) obj[2];
			Class<?>[] parameterTypes = (Class<?>[]) obj[3];

			try {
				value = ReflectUtils.callMethod(methodName, object, args,
						parameterTypes);
				return value;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	public boolean listenUSBDevice(Context cxt, int[] VID, int[] PID) {
		try {
			Log.d("usblistener", "start listen usb : listenUSBDevice");

			utils = new USBUtil(mContext, new MyUSBHandler(this), VID, PID);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean unListenUSBDevice() {
		return utils.unRegisterReceiver();
	}

	public boolean disConnect() {
		return utils.disConnect();
	}
	
	public boolean connect(Object obj){
		return utils.connect((UsbDevice)obj);
	}
	
	public boolean cancel(){
		// Zeroing the shared timeout makes a running wait loop in USBApi.transCommand exit at its
		// next elapsed-time check.
		USBApi.mtimeout = 0;
		// 等待1秒，让正在进行的收包循环超时退出
		long time = SystemClock.elapsedRealtime();
		while(SystemClock.elapsedRealtime() - time <= 1000);
		byte[] out = new byte[300];
		int len = utils.transCommand(null, 0, out, 3000, true);
		Log.d(TAG, "cancel return"+Utils.bytesToHexString(out, len));
		// Success is a 10-byte result whose first byte is hex 81.
		if (len == 10) {
			if(Utils.bytesToHexString(out, 1).equals("81"))
				return true;
		}
		return false;
	}

}
