/*
 * Extends the card adapter with reader setup and identity queries; ICCommon calls initReader
 * before any command and stops when it returns false.
 */
package com.icbc.mpay.seadpater.extreader;

import android.content.Context;
import android.os.Handler;

import com.icbc.mpay.seadpater.ISeAdapter;

/**
 * 外接读卡器适配器；蓝牙读卡器不用音频和广播部分，取默认实现
 */
public interface IExtReaderAdpter extends ISeAdapter {
	public boolean initReader();

	public String getDeviceVersion();

	public String getAdapterName();

	public String getAdapterVersion();

	/**
	 * The defaults do nothing, and their false results report that no audio or release step ran.
	 */
	public default boolean initAudio(Context context) {
		return false;
	}

	public default boolean uninitAudio() {
		return false;
	}

	public default void registerReceiver(Context ctx, Handler handler) {
	}

	public default void unRegisterReceiver() {
	}

	public default boolean releaseResource() {
		return false;
	}
}
