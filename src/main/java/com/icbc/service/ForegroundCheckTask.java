/*
 * On each timer tick it calls onAppBackground on the shared monitor service; it holds no state of
 * its own.
 */
package com.icbc.service;

import java.util.TimerTask;

/**
 * 应用在前台时每秒检查是否已切到后台
 */
class ForegroundCheckTask extends TimerTask {

	final ICBCMonitorService service;

	ForegroundCheckTask(ICBCMonitorService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.onAppBackground();
	}
}
