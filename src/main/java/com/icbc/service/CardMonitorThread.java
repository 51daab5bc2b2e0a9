/*
 * Polls the reader that matches the current device mode until it reports a card, then sets the
 * card service's installed flag.
 */
package com.icbc.service;

import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.util.BlueToothUtil;
import com.icbc.mpay.util.ExtReaderUtils;

/**
 * 监听外接读卡器中的卡片：最多 10 秒，读卡器报告有卡时记为外接设备可用
 */
class CardMonitorThread extends Thread {

	final ICBCSpecailCardService service;

	CardMonitorThread(ICBCSpecailCardService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// 20 polls with 500 ms sleeps make the 10 second limit. The loop also stops early once any
		// thread sets dovilaInstalled.
		for (int i = 0; i < 20 && !service.dovilaInstalled; i++) {
			// The adapter is looked up again on each poll, so a device mode change during the loop
			// switches readers.
			ISeAdapter reader = ICBCSpecailCardService.deviceMode == 2 ? BlueToothUtil.getBlueToothAdapter()
					: ExtReaderUtils.getExtReaderAdapter();
			if (reader != null && reader.isCardConnected()) {
				service.dovilaInstalled = true;
				return;
			}
			try {
				sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
