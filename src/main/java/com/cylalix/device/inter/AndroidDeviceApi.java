/*
 * Picks a transport from the type string given to init, then routes connect, transCommand and
 * disConnect either to the audio-port reader's static manager or to a Bluetooth socket served by a
 * CommThread. init must run first, because the type it stores decides every later branch. Before
 * init, every call takes the Bluetooth path.
 */
package com.cylalix.device.inter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.cylalix.audio.manage.AudioManager_ICBC;
import com.cylalix.bluetoothsdk.connect.CommThread;
import com.cylalix.bluetoothsdk.connect.ConnectCallable;
import com.cylalix.comm.inter.ICommunication;
import com.cylalix.usbsdk.util.CCID;

/**
 * 读卡器驱动："BlueToothDevice" 经蓝牙串口以 CCID 帧收发，"AudioDevice" 经音频口读卡器
 */
public class AndroidDeviceApi<T, C, P> implements ICommunication<T, C, P> {
	/**
	 * Set by init; any value other than "AudioDevice", null included, selects Bluetooth.
	 */
	private String type;
	private CommThread commThread;

	@SuppressWarnings("unchecked")
	@Override
	public T init(C context, Object... args) {
		type = (String) args[0];
		// Bluetooth needs no setup here, so it reports true; audio reports whether the port
		// opened.
		return (T) Boolean.valueOf(!isAudio() || AudioManager_ICBC.open((Context) context));
	}

	@SuppressWarnings("unchecked")
	@Override
	public T connect(P device) {
		if (isAudio()) {
			return (T) Boolean.valueOf(AudioManager_ICBC.isOpen());
		}
		try {
			BluetoothSocket socket = new ConnectCallable((BluetoothDevice) device).call();
			// A null socket or an exception both leave no thread, so connect reports false.
			commThread = socket == null ? null : new CommThread(socket);
		} catch (Exception e) {
			e.printStackTrace();
			commThread = null;
		}
		return (T) Boolean.valueOf(commThread != null);
	}

	@Override
	public void disConnect() {
		if (isAudio()) {
			AudioManager_ICBC.close();
		} else if (commThread != null) {
			commThread.disconnect();
			commThread = null;
		}
	}

	@Override
	public int transCommand(byte[] cmd, int len, byte[] resp, long timeout) {
		if (isAudio()) {
			return AudioManager_ICBC.transmit(cmd, len, resp);
		}
		if (commThread == null) {
			// -1 is below 2, so callers read it as a failure.
			return -1;
		}
		// Only the Bluetooth path adds the CCID header and sequence number; audio gets the raw
		// command.
		byte[] frame = CCID.fillCmd(cmd, len);
		return commThread.transCommand(frame, frame.length, resp, timeout);
	}

	private boolean isAudio() {
		return "AudioDevice".equals(type);
	}
}
