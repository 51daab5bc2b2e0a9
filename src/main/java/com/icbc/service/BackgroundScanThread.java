/*
 * Starts the audio reader for the current reader type, then records on the card service whether an
 * adapter now exists. If one does, it switches the global device mode to audio.
 */
package com.icbc.service;

import com.icbc.mpay.util.ExtReaderUtils;

/**
 * 后台查找音频读卡器，找到时切换为音频模式
 */
class BackgroundScanThread extends Thread {

	final ICBCSpecailCardService service;

	BackgroundScanThread(ICBCSpecailCardService service) {
		this.service = service;
	}

	@Override
	public void run() {
		ExtReaderUtils.initAudioExtReader(service.activity, ExtReaderUtils.getCurrentExtReaderType(service.activity));
		// The flag follows the adapter lookup, so a failed start sets it to false as well as a
		// successful one setting it to true.
		service.dovilaInstalled = ExtReaderUtils.getExtReaderAdapter() != null;
		if (service.dovilaInstalled) {
			ICBCSpecailCardService.deviceMode = 1;
		}
	}
}
