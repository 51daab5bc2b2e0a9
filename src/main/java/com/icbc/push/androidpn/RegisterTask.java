package com.icbc.push.androidpn;

import java.util.Date;

/**
 * 注册推送服务账户
 *
 */
class RegisterTask implements Runnable {

    final XmppManager service;
    final XmppManager connection;

    RegisterTask(XmppManager service) {
        this.service = service;
        this.connection = service;
    }

    public void run() {
    	
    	// user registration
        
    	 LogUtil.log(XmppManager.TAG, "注册Task Run：  服务是否正在运行"+service.running);
    	if(service.running){
        LogUtil.log(XmppManager.TAG, "RegisterrrTask.run()...");

        if (!connection.isRegistered()) {
        	String registrationId = PushSettings.getDeviceIdentifier(service.context);
        	String deviceId = PushSettings.getDeviceIdentifier(service.context);

        	org.jivesoftware.smack.packet.k registration = new org.jivesoftware.smack.packet.k();

        	// 只接收与本次注册请求ID相同的IQ应答
        	org.jivesoftware.smack.b.a_2 packetFilter = new org.jivesoftware.smack.b.a_2(
        			new org.jivesoftware.smack.b.c(registration.j()),
        			new org.jivesoftware.smack.b.d(org.jivesoftware.smack.packet.d.class));
        	RegisterPacketListener packetListener = new RegisterPacketListener(this, registrationId, deviceId);
        	service.xmppConnection.a(packetListener, packetFilter);

        	registration.a(org.jivesoftware.smack.packet.f.b);
        	registration.a("username", registrationId);
        	registration.a("password", deviceId);

        	service.xmppConnection.a(registration);
        } else {
            LogUtil.log(XmppManager.TAG, "账户已经注册！");
            LogUtil.saveUploadLog(LogUtil.UploadLogType.LastRegisterTime, new Date(System.currentTimeMillis())
			.toString());
            
            connection.runTask();
        }
    	}
    }

}
