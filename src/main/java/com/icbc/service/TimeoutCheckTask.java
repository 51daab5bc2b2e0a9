/*
 * TimerTask whose each run calls the service's checkTimeout; the scheduling timer sets how often.
 */
package com.icbc.service;

import java.util.TimerTask;

/**
 * 应用在后台时每秒检查是否超时未操作
 */
class TimeoutCheckTask extends TimerTask {

	final ICBCMonitorService service;

	TimeoutCheckTask(ICBCMonitorService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.checkTimeout();
	}
}
