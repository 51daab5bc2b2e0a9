/*
 * Registers a push account when the manager is running and reports no registration. It builds a
 * Registration IQ of type SET whose username and password both come from the device identifier. It
 * adds a RegisterPacketListener that sees only IQ replies with this packet's ID, then sends the
 * packet; runTask is not called on that path. When already registered, it logs the register time
 * and calls runTask.
 */
package com.icbc.push.androidpn;

import java.util.Date;
import java.util.HashMap;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Registration;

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
        	// Both values come from the same call, so the account's username and password are
        	// equal.
        	String deviceId = PushSettings.getDeviceIdentifier(service.context);

        	Registration registration = new Registration();

        	// 只接收与本次注册请求ID相同的IQ应答
        	AndFilter packetFilter = new AndFilter(
        			new PacketIDFilter(registration.getPacketID()),
        			new PacketTypeFilter(IQ.class));
        	RegisterPacketListener packetListener = new RegisterPacketListener(this, registrationId, deviceId);
        	// The listener is added before sendPacket so the server's reply cannot arrive before
        	// anyone is listening for it.
        	service.xmppConnection.addPacketListener(packetListener, packetFilter);

        	registration.setType(IQ.Type.SET);
        	HashMap<String, String> attributes = new HashMap<String, String>();
        	attributes.put("username", registrationId);
        	attributes.put("password", deviceId);
        	registration.setAttributes(attributes);

        	service.xmppConnection.sendPacket(registration);
        } else {
            LogUtil.log(XmppManager.TAG, "账户已经注册！");
            LogUtil.saveUploadLog(LogUtil.UploadLogType.LastRegisterTime, new Date(System.currentTimeMillis())
			.toString());
            
            connection.runTask();
        }
    	}
    }

}
