/*
 * Opens the plain XMPP connection to the push server while the manager is running. If no
 * connection is up, it builds a configuration for xmppHost and xmppPort with TLS, SASL,
 * compression and Smack's own reconnection all turned off, stores the new XMPPConnection on the
 * manager, and then connects. Success logs the connect time and registers the notification IQ
 * provider, while failure starts the reconnection thread. Either way, and also when a connection
 * already exists, it ends by calling runTask on the manager.
 */
package com.icbc.push.androidpn;

import java.util.Date;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.provider.ProviderManager;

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
    	// When the manager is not running, nothing is done and runTask is not called.
    	if(service.running){
    		if (!connection.isConnected()) {
    			// Create the configuration for this new connection
    			ConnectionConfiguration connConfig = new ConnectionConfiguration(service.xmppHost, service.xmppPort);
    			connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
    			connConfig.setSASLAuthenticationEnabled(false);
    			connConfig.setCompressionEnabled(false);
    			// 重连由 ReconnectThread 负责，Smack 自带的重连会另建一个会话
    			connConfig.setReconnectionAllowed(false);


    			XMPPConnection xmppConnection = new XMPPConnection(connConfig);
    			connection.setConnection(xmppConnection);
    			try {
    				xmppConnection.connect();
    				LogUtil.log(XmppManager.TAG, "XMPP连接成功！");
    				LogUtil.saveUploadLog(LogUtil.UploadLogType.LastConnectTime,new Date(System.currentTimeMillis()).toString());
    				// packet provider
    				ProviderManager.getInstance().
    						addIQProvider("notification", "androidpn:iq:notification", new NotificationIQProvider());

    			} catch (XMPPException e) {
    				LogUtil.log(XmppManager.TAG, "XMPP连接失败！" + e);
    				connection.startReconnectionThread();
    			}

    			connection.runTask();
    		}else {
    			LogUtil.log(XmppManager.TAG, "XMPP已经连接！");
    			connection.runTask();
    		}
    	}
        
    	
    }
   
}
