/*
 * Handles the server's answer to a registration IQ, holding the RegisterTask and the credentials
 * it sent. A result, or error 409, stores the credentials and resets the register retry count; any
 * other answer hands over to the reconnection thread.
 */
package com.icbc.push.androidpn;

import java.util.Date;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 处理注册请求的应答：成功（或账户已存在，409）时保存账户并继续下一个任务，否则重连
 */
class RegisterPacketListener implements PacketListener {

	final RegisterTask task;
	final String username;
	final String password;

	RegisterPacketListener(RegisterTask task, String username, String password) {
		this.task = task;
		this.username = username;
		this.password = password;
	}

	public void processPacket(Packet packet) {
		IQ response = (IQ) packet;
		// task.service is the XmppManager shared with every other task in the chain.
		XmppManager service = task.service;
		// 账户名由设备号生成，409 表示此设备的账户已注册过
		if (response.getType() == IQ.Type.RESULT
				|| (response.getType() == IQ.Type.ERROR && response.getError().getCode() == 409)) {
			LogUtil.log(XmppManager.TAG, "注册成功：" + username);
			service.saveAccount(username, password);
			// Resetting the count makes the next register failure start again at the 5-second
			// retry interval.
			service.registerRetryCount = 0;
			LogUtil.saveUploadLog(LogUtil.UploadLogType.LastRegisterTime, new Date(System.currentTimeMillis()).toString());
		} else {
			LogUtil.log(XmppManager.TAG, "注册失败：" + response.getError());
			service.startReconnectionThread();
		}
		// Called in both branches; after a failure, startReconnectionThread has already emptied
		// the queue, so this finds nothing to submit and only marks that no task is running.
		service.runTask();
	}
}
