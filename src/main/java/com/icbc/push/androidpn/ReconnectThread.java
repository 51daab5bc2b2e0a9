/*
 * Loops while running and not interrupted: it sleeps for a wait that grows with the retry count,
 * asks the manager to connect, and counts the attempt. An interruption reports failure through the
 * manager's handler.
 */
package com.icbc.push.androidpn;

/**
 * 用于重连推送服务器的线程
 *
 */
public class ReconnectThread extends Thread {
	private static final String TAG = LogUtil.makeLogTag(ReconnectThread.class);
	private int retryCount;
	
	/**
	 * Volatile because stopReconnecting is called from other threads while run reads the flag.
	 */
	private volatile boolean running = false;
	
	
	final XmppManager connection;

	ReconnectThread(XmppManager connection) {
		this.connection = connection;
		this.retryCount = 0;
		running = true;
	}
	/**
	 * 
	 * 功能说明：  决定连接服务器的等待时间（秒）
	 * @return
	 */
	private int getRetryInterval() {
		if (retryCount > 20) {
			//超过20次后等待10分钟重试
			return 600;
		} else if (retryCount > 13) {
			//14次-20次之间等待5分钟重试
			return 300;
		} else if (retryCount <= 7) {
			//0次-7次之间等待一分钟重试
			return 60;
		} else {
			//8次-13次之间等待2分钟重试
			return 120;
		}
	}
	
	public void stopReconnecting(){
		running = false;
		LogUtil.log(TAG, "关闭重连线程："+running);
	}
	
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	
	public void run() {
		try {
			LogUtil.log(TAG, "重新连接服务器的线程服务是否正在运行："+running);
			while (!isInterrupted() && running) {
				LogUtil.log(TAG, "与服务器断开连接，准备重连，尝试" + retryCount
						+ "次" + getRetryInterval() + "秒后继续重试");
				// The flag is checked only between rounds, so a stop waits out the current sleep;
				// for example, retryCount 10 sleeps 120 × 1000 = 120000 ms.
				Thread.sleep(getRetryInterval() * 1000L);
				
				connection.connect();
				this.retryCount++;
			}
		} catch (InterruptedException e) {
			connection.getHandler().post(new ReconnectErrorHandler(this, e));
		}
	}

	@Override
	public synchronized void start() {
		running = true;
		super.start();
	}
	
}
