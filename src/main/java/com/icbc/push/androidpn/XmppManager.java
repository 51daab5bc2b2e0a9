/*
 * Runs the push connection as a serial queue of tasks on one worker thread: connect queues the
 * connect, register and login tasks, and runTask, called when a task ends, submits the next one.
 * taskList and taskRunning, both guarded by taskList's lock, ensure at most one task is submitted
 * at a time. Credentials persist in the push SharedPreferences. On an error,
 * startReconnectionThread drops the queue and starts a ReconnectThread, while disconnect stops
 * further work and queues a ConnectionTerminator.
 */
package com.icbc.push.androidpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.LinkedList;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 管理与推送服务器的XMPP连接：按顺序执行连接、注册、登录任务，断线后重连
 */
public class XmppManager {

	/**
	 * Shared log tag "Androidpn_XmppManager", also used by the other push classes.
	 */
	static final String TAG = LogUtil.makeLogTag(XmppManager.class);

	final Context context;
	/** 推送服务是否在运行，服务停止后排队的任务不再执行 */
	volatile boolean running = true;
	final String xmppHost;
	final int xmppPort;
	String username;
	String password;
	int registerRetryCount;
	int loginRetryCount;
	ReconnectThread reconnection;
	XMPPConnection xmppConnection;

	private final LinkedList<Runnable> taskList = new LinkedList<Runnable>();
	/**
	 * True from the moment a task is submitted until runTask finds the queue empty; while it is
	 * true, addTask appends to the list instead of submitting.
	 */
	private boolean taskRunning;
	/**
	 * At most one thread, made on demand and dropped after 30 idle seconds; extra submissions wait
	 * in the unbounded queue, so two tasks never run in parallel.
	 */
	private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	/**
	 * Created on the thread that builds this manager, which therefore needs a Looper, as the
	 * service's main thread has.
	 */
	private final Handler handler = new Handler();
	private final PacketListener notificationPacketListener = new NotificationPacketListener(this);
	private final ConnectionListener connectionListener = new PersistentConnectionListener(this);

	public XmppManager(Context context) {
		this.context = context;
		Properties properties = PushSettings.loadProperties(context);
		xmppHost = properties.getProperty("xmppHost");
		// A missing xmppPort falls back to 5222; a non-numeric value throws NumberFormatException
		// here.
		xmppPort = Integer.parseInt(properties.getProperty("xmppPort", "5222"));
		SharedPreferences preferences = getPreferences();
		// Empty strings mean no account yet, which is what isRegistered tests.
		username = preferences.getString("username", "");
		password = preferences.getString("password", "");
		reconnection = new ReconnectThread(this);
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PushSettings.getSettingPreferencesName(context), Context.MODE_MULTI_PROCESS);
	}

	void saveAccount(String username, String password) {
		this.username = username;
		this.password = password;
		// The fields and the stored preferences change together, so a later start of the process
		// reads the same account.
		getPreferences().edit().putString("username", username).putString("password", password).commit();
	}

	/**
	 * 依次排入连接、注册、登录任务
	 */
	public void connect() {
		addTask(new ConnectTask(this));
		addTask(new RegisterTask(this));
		addTask(new LoginTask(this));
	}

	/**
	 * 丢弃尚未执行的任务并断开连接
	 */
	public void disconnect() {
		synchronized (taskList) {
			// running is cleared under the same lock that startReconnectionThread reads it under,
			// so no new ReconnectThread can start after this point.
			running = false;
			taskList.clear();
		}
		// Interrupting stops a ReconnectThread that is waiting; since clear left taskRunning
		// unchanged, the terminator runs after any task that is still in progress.
		reconnection.interrupt();
		addTask(new ConnectionTerminator(this));
	}

	/**
	 * 清除账户后重新注册、登录（由当前任务调用，代替其 runTask）
	 */
	void reregisterAccount() {
		// Clears the stored account, then queues the three tasks; the calling task still counts as
		// running, so they are only listed, and runTask then submits the first.
		saveAccount("", "");
		connect();
		runTask();
	}

	/**
	 * 当前任务结束，执行下一个
	 */
	void runTask() {
		synchronized (taskList) {
			// An empty queue means the chain is idle, so the next addTask submits directly.
			taskRunning = !taskList.isEmpty();
			if (taskRunning) {
				executor.submit(taskList.removeFirst());
			}
		}
	}

	private void addTask(Runnable task) {
		synchronized (taskList) {
			if (taskRunning) {
				taskList.add(task);
			} else {
				taskRunning = true;
				executor.submit(task);
			}
		}
	}

	/**
	 * 放弃本轮任务（出错的任务未必调用过 runTask），由重连线程按间隔重新连接
	 */
	void startReconnectionThread() {
		synchronized (taskList) {
			// Resetting taskRunning here lets the next addTask submit at once.
			taskList.clear();
			taskRunning = false;
			// A thread that is still alive is reused; a finished Thread cannot be restarted, so a
			// new one is made.
			if (running && !reconnection.isAlive()) {
				reconnection = new ReconnectThread(this);
				reconnection.start();
			}
		}
	}

	boolean isConnected() {
		return xmppConnection != null && xmppConnection.isConnected();
	}

	boolean isAuthenticated() {
		return isConnected() && xmppConnection.isAuthenticated();
	}

	boolean isRegistered() {
		// Both values must be non-empty; reregisterAccount clears both to mark the device as
		// unregistered.
		return !"".equals(username) && !"".equals(password);
	}

	XMPPConnection getConnection() {
		return xmppConnection;
	}

	void setConnection(XMPPConnection connection) {
		xmppConnection = connection;
	}

	String getUsername() {
		return username;
	}

	String getPassword() {
		return password;
	}

	int getRegisterRetryInterval() {
		return retryInterval(registerRetryCount);
	}

	int getLoginRetryInterval() {
		return retryInterval(loginRetryCount);
	}

	/** 5、10、20、40 秒，之后每 60 秒 */
	private static int retryInterval(int retryCount) {
		// e.g. a count of 2 gives 5 << 2 = 20 seconds; the cap at 4 also stops the shift from
		// growing without limit.
		return retryCount < 4 ? 5 << retryCount : 60;
	}

	PacketListener getNotificationPacketListener() {
		return notificationPacketListener;
	}

	ConnectionListener getConnectionListener() {
		return connectionListener;
	}

	Handler getHandler() {
		return handler;
	}
}
