package com.icbc.push.androidpn;

import java.util.Date;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.ac;

/**
 * 与服务器建立连接的异步任务
 *
 */
class ConnectTask implements Runnable {

    final XmppManager service;
    final XmppManager connection;

    ConnectTask(XmppManager service) {
        this.service = service;
        this.connection = service;
    }

    public void run() {

    	LogUtil.log(XmppManager.TAG, "连接Task Run：  服务是否正在运行"+service.running+"XMPP是否已连接"+connection.isConnected());
    	if(service.running){
    		if (!connection.isConnected()) {
    			// Create the configuration for this new connection
    			ConnectionConfiguration connConfig = new ConnectionConfiguration(service.xmppHost, service.xmppPort);
    			connConfig.a(ConnectionConfiguration.SecurityMode.disabled);
    			connConfig.c(false);
    			connConfig.b(false);


    			ac xmppConnection = new ac(connConfig, connection);
    			connection.setConnection(xmppConnection);
    			try {
    				xmppConnection.v();
    				LogUtil.log(XmppManager.TAG, "XMPP连接成功！");
    				LogUtil.saveUploadLog(LogUtil.UploadLogType.LastConnectTime,new Date(System.currentTimeMillis()).toString());
    				// packet provider
    				org.jivesoftware.smack.c.c.a().
    						a("notification", "androidpn:iq:notification", new NotificationIQProvider());

    			} catch (XMPPException e) {
    				LogUtil.log(XmppManager.TAG, "XMPP连接失败！" + e);
    			}

    			connection.runTask();
    		}else {
    			LogUtil.log(XmppManager.TAG, "XMPP已经连接！");
    			connection.runTask();
    		}
    	}
        
    	
    }
   
}
