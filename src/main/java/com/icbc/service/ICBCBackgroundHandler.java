/*
 * Handler on a caller-supplied looper that turns headset jack messages into card service actions:
 * it starts the reader scan or ends the reader channel.
 */
package com.icbc.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 耳机孔插拔：插入（1）时后台查找音频读卡器，拔出（0）时结束读卡器通道
 */
class ICBCBackgroundHandler extends Handler {

	final ICBCSpecailCardService service;

	ICBCBackgroundHandler(ICBCSpecailCardService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			service.startBackgroundThread();
		} else if (msg.what == 0) {
			// The flag is cleared before the channel ends; values of what other than 0 and 1 are
			// ignored.
			service.dovilaInstalled = false;
			service.endConformity();
		}
	}
}
