/*
 * Adds Bluetooth setup and device connect and disconnect to the external-reader contract.
 * ExtReaderFactory takes two singletons of this type and uses only initReader and cardATR to
 * decide whether a reader answers.
 */
package com.icbc.mpay.seadpater.extreader;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public interface IBlueToothReaderAdpter extends IExtReaderAdpter{
	public boolean initBluetooth(Context context);
	public boolean connectDevice(BluetoothDevice device);
	public boolean disconnectDeviece();
	public boolean isCardConnected();
	public String sendApdu(String apdu);
	public boolean initReader();
	public String cardATR();
	public boolean closeCard();
	public String getDeviceVersion();
	public String getAdapterName();
	public String getAdapterVersion();
}
