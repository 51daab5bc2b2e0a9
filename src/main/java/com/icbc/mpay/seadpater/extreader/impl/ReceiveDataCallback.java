/*
 * Records each receive result on a VeReaderAdapter, routing the formatted value by ReceiveStatus
 * into either receivedText or commandResult.
 */
package com.icbc.mpay.seadpater.extreader.impl;

import com.icbc.mpay.driver.DataFormatter;
import com.icbc.mpay.driver.IReceiveDataCallBack;
import com.icbc.mpay.driver.ReceiveStatus;

final class ReceiveDataCallback implements IReceiveDataCallBack {
	private VeReaderAdapter adapter;

	ReceiveDataCallback(VeReaderAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onReceiveData(int data, ReceiveStatus status) {
		adapter.receiveStatus = status;
		// Data is appended for every status except Success, CMD and NUMBER; CMD replaces
		// commandResult; Success and NUMBER only update receiveStatus.
		if (adapter.receiveStatus != ReceiveStatus.Success
				&& adapter.receiveStatus != ReceiveStatus.CMD
				&& adapter.receiveStatus != ReceiveStatus.NUMBER) {
			adapter.receivedText.append(DataFormatter.format(data));
		} else if (adapter.receiveStatus == ReceiveStatus.CMD) {
			adapter.commandResult = DataFormatter.format(data);
		}
	}
}
