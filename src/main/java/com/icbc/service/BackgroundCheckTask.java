/*
 * On each timer tick it calls onAppForeground on the shared monitor service; it holds no state of
 * its own.
 */
package com.icbc.service;

import java.util.TimerTask;

/**
 * 应用在后台时每秒检查是否已回到前台
 */
class BackgroundCheckTask extends TimerTask {

	final ICBCMonitorService service;

	BackgroundCheckTask(ICBCMonitorService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.onAppForeground();
	}
}
