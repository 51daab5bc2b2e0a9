/*
 * Logs the manager in to the XMPP server, or recovers when it can't. With no stored credentials it
 * waits and re-registers instead of logging in. On success it resets the retry counters, stops the
 * reconnect thread, and attaches the connection and notification packet listeners. A failure whose
 * message contains 401 leads to a delayed re-registration, and other failures start the
 * reconnection thread. Paths that re-register return without calling runTask, and the others end
 * by calling it.
 */
package com.icbc.push.androidpn;

import java.util.Date;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;

/**
 * 登录推送服务
 *
 */
class LoginTask implements Runnable {

    final XmppManager service;
    final XmppManager connection;

    LoginTask(XmppManager service) {
        this.service = service;
        this.connection = service;
    }

    public void run() {
    	 LogUtil.log(XmppManager.TAG, "登录Task Run：  服务是否正在运行"+service.running);
    	// Nothing runs, and runTask is not called, while the manager is stopped.
    	if(service.running){
        LogUtil.log(XmppManager.TAG, "LoginTask.run()...");

        if (!connection.isAuthenticated()) {
            LogUtil.log(XmppManager.TAG, "username=" + service.username);

            // An empty username or password means no account yet: it sleeps
            // getRegisterRetryInterval seconds (an interval of 30 gives 30000 ms), re-registers,
            // counts the attempt and returns.
            if(service.username.equals("") || service.password.equals("")){
            	try {
            		LogUtil.log("LoginTask","用户名密码为空，还未注册，尝试" + service.registerRetryCount
                            + "次" + service.getRegisterRetryInterval() + "秒后继续重试");
            		Thread.sleep(service.getRegisterRetryInterval() * 1000L);
               		connection.reregisterAccount();
            		service.registerRetryCount++;
            		return;
           		} catch (Exception e) {
           			LogUtil.log("LoginTask", "reregister failed: " + e.getMessage());
           			connection.startReconnectionThread();
           			return;
            	}
            }
            
            try {
                connection.getConnection().login(connection.getUsername(), connection.getPassword(), 
                        "AndroidpnClient");
                
                LogUtil.log(XmppManager.TAG, "！！！！！！！！！！！！！登录成功啦！！！！！！！！！！！！！");
                LogUtil.saveUploadLog(LogUtil.UploadLogType.LastLoginTime, new Date(System.currentTimeMillis()).toString());
                
                // Resetting the reconnect count to zero puts ReconnectThread back in its 60-second
                // tier, and stopReconnecting ends its loop after the current wait and connect.
                service.loginRetryCount = 0;
                service.reconnection.setRetryCount(0);
                service.reconnection.stopReconnecting();
                
                if (connection.getConnectionListener() != null) {
                	connection.getConnection().addConnectionListener(connection.getConnectionListener());
                }

                // packet filter
                
                PacketTypeFilter packetTypeFilter = new PacketTypeFilter(NotificationIQ.class);
                PacketListener packetListener = connection.getNotificationPacketListener();
                // The type filter lets only NotificationIQ packets reach the notification
                // listener.
                service.xmppConnection.addPacketListener(packetListener, packetTypeFilter);
                PushSettings.setLastActiveTimeStamp(service.context);
                if (!service.getConnection().isAuthenticated()) {
                	connection.runTask();
                }
            } catch (XMPPException e) {
                LogUtil.log(XmppManager.TAG, "Failed to login to xmpp server. Caused by: "
                        + e.getMessage());
                String INVALID_CREDENTIALS_ERROR_CODE = "401";
                String errorMessage = e.getMessage();
                // A message containing 401 is taken as rejected credentials; if the sleep is
                // interrupted, re-registration and the count increment are skipped, but the method
                // still returns.
                if (errorMessage != null
                        && errorMessage.contains(INVALID_CREDENTIALS_ERROR_CODE)) {
                	 try {
                         LogUtil.log("LoginTask","登录失败，尝试重新登录" + service.loginRetryCount
                                 + "次" + service.getLoginRetryInterval() + "秒后继续重试");
                         Thread.sleep(service.getLoginRetryInterval() * 1000L);
                         connection.reregisterAccount();
                         service.loginRetryCount++;
                         
                     } catch (InterruptedException e1) {
                     }
                	 return;
                } else {
                    connection.startReconnectionThread();
                }

            } catch (Exception e) {
            	LogUtil.log(XmppManager.TAG, "LoginTask.run()... other error");
                LogUtil.log(XmppManager.TAG, "Failed to login to xmpp server. Caused by: "
                        + e.getMessage());
                connection.startReconnectionThread();
            }

            // Reached after a successful login, or after a failure that started the reconnection
            // thread.
            connection.runTask();
        } else {
            LogUtil.log(XmppManager.TAG, "已经登陆过了！");
            
            connection.runTask();
        }
    	}
    }
}
