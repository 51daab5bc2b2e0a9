/*
 * Owns the CinClient connection for the logged-in user and handles the events the client raises.
 * initClient or initClientFromSettings builds the CinUser and client. connect opens the socket to
 * the stored nav host through a ConnectCallback, whose onconnected sends logon. onLogonOK then
 * restarts the keep-alive monitor, sends push tokens, follows fixed public accounts, pulls offline
 * messages and appends to the stored logon-time list. ConnectCallback and RetryConnectTask read
 * and write the loggedOn, connecting, logonDone and loggingOut flags, and retry through
 * scheduleConnect on a private HandlerThread. scheduleConnect reads the same logon-time list,
 * through isBlocked, to decide whether a reconnect is posted.
 */
package com.icbc.im.connection;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinClientEvent;
import com.dalnetix.cinclient.CinEmptyTracer;
import com.dalnetix.cinclient.ICinWakeLock;
import com.dalnetix.cinclient.dialog.CinGroup;
import com.dalnetix.cinclient.dialog.ICBCNotify;
import com.dalnetix.cinclient.service.CinUser;
import com.dalnetix.cinclient.service.contact.ContactIMSerciceTypeInfo;
import com.dalnetix.cinclient.service.contact.FriendBodyInfo;
import com.dalnetix.cinclient.service.discoveryplatform.CinRobotInfo;
import com.dalnetix.cinclient.service.entity.TokenInfo;
import com.dalnetix.cinclient.service.entity.UserSetting;
import com.dalnetix.cinclient.service.event.Event4KeepAlive;
import com.dalnetix.cinclient.util.LogonFailedType;
import com.icbc.im.application.AppContext;
import com.icbc.im.database.ContactRepository;
import com.icbc.im.database.SessionCache;
import com.icbc.im.database.ContactStore;
import com.icbc.im.datastruct.ChatDialog;
import com.icbc.im.datastruct.PhoneContact;
import com.icbc.im.datastruct.PublicAccount;
import com.icbc.im.datastruct.PublicAccountCard;
import com.icbc.im.datastruct.SessionGroup;
import com.icbc.im.datastruct.SyncContact;
import com.icbc.im.datastruct.UserCard;
import com.icbc.im.module.ContactStatusUpdater;
import com.icbc.im.module.ContactUpdateListener;
import com.icbc.im.module.StateHolder;
import com.icbc.im.receiver.KeepAliveReceiver;
import com.icbc.im.receiver.PushReceiver;
import com.icbc.im.service.MainService;
import com.icbc.im.service.WatchService;
import com.icbc.im.setting.UserSettings;
import com.icbc.im.utils.DebugLog;
import com.icbc.im.utils.DeviceUtil;
import com.icbc.im.utils.LogConfig;
import com.icbc.im.utils.codec.ByteEncoder;
import com.icbc.im.utils.common.LocationUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.TreeSet;

/**
 * Serves as the client's event sink and as its wake lock. acquire and release do nothing, and
 * isHeld reports false.
 */
public class CinClientManager extends CinClientEvent implements ICinWakeLock,
		ContactUpdateListener {

	/**
	 * ConnectCallback also uses this prefix for its log lines.
	 */
	public static final String TAG = CinClientManager.class.getSimpleName();

	/**
	 * Package-private so that ConnectCallback can call logon on it. It is null until one of the
	 * init methods runs, and null again after logout, which makes the next connect rebuild it from
	 * settings.
	 */
	CinClient client = null;
	private CinUser user = null;
	private MarkerListener pendingUser = null;
	private long userId;

	/**
	 * Set by initClient together with userId; the client itself reads the credential from user.
	 */
	private byte[] credential;
	/**
	 * Filled from shared preferences in onLogonOK just before being sent as a push token; the same
	 * applies to huaweiToken below.
	 */
	private byte[] xiaomiToken;
	private byte[] huaweiToken;

	private StateHolder stateHolder = new StateHolder();
	/**
	 * True from onLogonOK until disconnect, logout, a failed connect or needToRegister clears it.
	 * ConnectCallback writes it directly.
	 */
	boolean loggedOn = false;
	/**
	 * Makes connect return early while an attempt is in flight. It is set just before
	 * client.connect and cleared by onLogonOK, disconnect, connectFailed and RetryConnectTask.
	 */
	boolean connecting;
	private long lastTime = 0;

	/**
	 * Consecutive failed connects; ConnectCallback retries while it stays below 3.
	 */
	public int connectRetryCount = 0;
	/**
	 * Consecutive drops that came within a minute of logonStartTime; ConnectCallback reconnects
	 * while it stays below 3.
	 */
	public int disconnectRetryCount = 0;

	/**
	 * Set when a socket connect starts and again after logon succeeds.
	 * ConnectCallback.disconnected measures the session age from it.
	 */
	long logonStartTime = 0;

	/**
	 * Connect timeout in milliseconds handed to client.connect.
	 */
	private final int timeout = 6 * 1000;
	/**
	 * Set by the first successful logon and cleared only by logout; checkKeepAlive does nothing
	 * until it is set.
	 */
	private boolean logonDone = false;
	private SyncMarker sessionHolder;
	public static TreeSet<Long> sortedIds = new TreeSet<Long>();
	/**
	 * May be null. It gets onFinish or an onProgress code from this class and from
	 * ConnectCallback.
	 */
	ProgressCallback loginListener;
	/**
	 * Restarted with the session expiry on each logon. ConnectCallback starts it with a 5-minute
	 * period once its retries run out.
	 */
	KeepAliveReceiver networkMonitor = new KeepAliveReceiver();

	private PushReceiver pushReceiver = null;

	private long lastKeepAliveTime = 0;
    /**
     * Background looper for connectRunnable, so a scheduled connect runs off the caller's thread.
     */
    public HandlerThread handlerThread = null;
    public Handler handler = null;

	/**
	 * Refreshes the monitor at most once per minute, only after a logon and while the monitor
	 * runs. With the last refresh at 0 ms, a call at 61000 ms refreshes and a call at 30000 ms
	 * does not. Math.abs makes a clock set backwards also count as elapsed time.
	 */
	final void checkKeepAlive() {
		if (logonDone && networkMonitor.isRunning()) {
			long t = System.currentTimeMillis();
			if (Math.abs(t - lastKeepAliveTime) > 60 * 1000) {
				lastKeepAliveTime = System.currentTimeMillis();
				getNetworkMonitor().refresh();
			}
		}
	}

	/**
	 * Reads the ';'-separated millisecond timestamps that onLogonOK records. Returns false only
	 * when there are exactly five, each adjacent pair is within timeSpan per
	 * LocationUtil.isWithin, and the newest is within timeTolerance of now. Any other list,
	 * including an empty one, returns true. A trailing ';' does not add an entry, because
	 * String.split drops trailing empty strings. Non-numeric settings or entries make
	 * Long.parseLong throw NumberFormatException.
	 */
	private boolean isBlocked() {
		long timeSpan = Long.parseLong(AppContext
				.getInstance().getUserSettings().getTimeSpan());
		long timeTolerance = Long
				.parseLong(AppContext.getInstance().getUserSettings()
						.getTimeTolerance());
		String logonOnTimeList = AppContext.getInstance().getUserSettings()
				.getLogonTimeList();
		if (logonOnTimeList != null && logonOnTimeList.length() > 0) {
			String[] tStrings = logonOnTimeList.split(";");
			if (tStrings != null && tStrings.length == 5) // 若存在"登陆时间列表",且有五个值
			{
				long l1 = Long.parseLong(tStrings[0]);
				long l2 = Long.parseLong(tStrings[1]);
				long l3 = Long.parseLong(tStrings[2]);
				long l4 = Long.parseLong(tStrings[3]);
				long l5 = Long.parseLong(tStrings[4]);
				if (LocationUtil.isWithin(l1, l2,
						timeSpan)
						&& LocationUtil.isWithin(l2, l3,
								timeSpan)
						&& LocationUtil.isWithin(l3, l4,
								timeSpan)
						&& LocationUtil.isWithin(l4, l5,
								timeSpan)
						&& LocationUtil.isWithin(l5,
								System.currentTimeMillis(),
								timeTolerance)) {
					return false;
				}
			}
		}
		return true;
	}

	public CinClientManager() {
        handlerThread = new HandlerThread("CinClientManagerThread");
        handlerThread.start();
        handler =  new Handler(handlerThread.getLooper());
	}

	/**
	 * A single shared instance, so that removeCallbacks can cancel a pending post.
	 */
	private Runnable connectRunnable = new ReconnectTask(this);

    /**
     * When isBlocked is true, any pending connect is cancelled and a new one is posted 1 s later,
     * so a burst of calls ends in a single connect. When it is false, nothing is posted.
     */
    public synchronized void scheduleConnect() {
        if(isBlocked()) {
            handler.removeCallbacks(connectRunnable);
            handler.postDelayed(connectRunnable, 1000);
        }
    }

    /**
     * Replaces any current client with one for the given id and credential. The new client gets
     * the ByteEncoder-encoded device id, zero OEM tag and ability, an empty tracer, and the app's
     * single and group dialog managers.
     */
    public void initClient(long userId, byte[] credential) {
        DebugLog.i(TAG, TAG + "Initialize Client = " + client);
        this.userId = userId;
        this.credential = credential;
        // The replaced client is closed without events, so its session neither lingers nor retries.
        if (client != null) {
            client.disconnect(true);
            connecting = false;
            loggedOn = false;
        }
        client = null;
        if (client == null) {
            DebugLog.i(TAG, TAG + " Client Initialize");
            user = new CinUser(userId, credential, ByteEncoder.encode(DeviceUtil.getDeviceId()), new UserSetting());
            client = CinClient.newInstance(user, this, this);
            client.setTracer(new CinEmptyTracer());
            client.setOemTag(0);
            client.setClientAbility(0);
            client.setClientVersion("android_1.0.6_L");
            client.setDialogManger(AppContext.getInstance().getSessionManager().getUserDialogManager());
            client.setGroupDialogManager(AppContext.getInstance().getSessionManager().getGroupDialogManager());
        }
    }

	/**
	 * Builds a client from the stored UserSettings, decoding the stored password hash as the
	 * credential. Does nothing if a client already exists. connect calls it when the client is
	 * missing.
	 */
	public void initClientFromSettings() {
		DebugLog.i(TAG, TAG + "Initialize Client = " + client);
		if (client == null) {
			UserSettings up = AppContext.getInstance().getUserSettings();
			user = new CinUser(up.userId, ByteEncoder.decode(up.passwordHash),ByteEncoder.encode(DeviceUtil.getDeviceId()),new UserSetting());
			client = CinClient.newInstance(user, this, this);
			client.setTracer(null);

			client.setOemTag(0x0000000000000000);
			client.setClientAbility(0x0000000000000);

			client.setClientVersion("android_1.0.6_L");
			client.setDialogManger(AppContext.getInstance().getSessionManager().getUserDialogManager());
			client.setGroupDialogManager(AppContext.getInstance().getSessionManager().getGroupDialogManager());
		}
	}

	/**
	 * Ignored until an init method has created the user.
	 */
	public void keepAlive(Event4KeepAlive data) {
		if(user != null) {
			user.keepAlive(data);
		}
	}

	/**
	 * On success, loginListener gets onFinish; on failure, the info code is passed to onProgress.
	 */
	public void onLoginState(boolean success, int info) {

		if (success) {
			if (loginListener != null) {
				loginListener.onFinish();
			}
			Log.i("login", "start login time:" + System.currentTimeMillis());
		} else {
			if (loginListener != null) {
				loginListener.onProgress(info);
			}
		}
	}

	@Override
	public void acquire() {
	}

	@Override
	public void acquire(long timeout) {
	}

	/**
	 * Each of these ends the call without opening a socket: an attempt already in flight, a bad
	 * network, an empty nav host, a missing client, or a client already connecting or connected.
	 * The bad-network path leaves connecting false, so a later call can try again. The outcome of
	 * the socket arrives in ConnectCallback.
	 */
	public synchronized void connect() {
		DebugLog.d(TAG, TAG + " start Connect execute");
        if(connecting) {
			return;
        }
		// Cleared up front so that a later drop counts as unexpected, and ConnectCallback
		// reconnects instead of treating it as a logout.
		loggingOut = false;
		if (AppContext.connectionStatus.isNetworkBad()) {
			DebugLog.d(TAG, TAG + " start Connect, but NetworkBad");
		} else {
			UserSettings us = AppContext.getInstance().getUserSettings();
			if (TextUtils.isEmpty(us.navHost)) {
				return;
			}

			// A missing client is built from settings, but the connect is deferred to
			// scheduleConnect rather than made now.
			if (client == null) {
				DebugLog.d(TAG, TAG + " Connect Error, client is null.");
				initClientFromSettings();
				connecting = false;
				DebugLog.d("===CinClientManager client is null===");
				scheduleConnect();
				return;
			} else if (client.isConnecting() || client.isConnected()){
				return;
			}

			// Set before the asynchronous connect so that a concurrent caller returns at the first
			// check.
			connecting = true;
			DebugLog.d(TAG, TAG + " start Connect Connect." + client.isConnecting()
					+ " | " + client.isConnected());
			AppContext.connectionStatus.setState((byte) 1);
			logonStartTime = System.currentTimeMillis();
			DebugLog.d("CinClientManager======client.connect=======mNavHost=" + us.navHost
					+ "mNavPort" + us.navPort);
			client.connect(us.navHost, us.navPort, timeout, new ConnectCallback(this));
		}

	}

	@Override
	public void blocked(String reason) {
	}

	/**
	 * Clears both flags before closing, so any callback that runs during the close already sees
	 * the manager as offline.
	 */
	public void disconnect() {
		loggedOn = false;
		connecting = false;
		if(client != null) {
			client.disconnect(false);
		}
	}

	public void clearSession() {
		sessionHolder = null;
	}

	public boolean isLoggedOn() {
		return loggedOn;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/**
	 * Requires user to be non-null; onLogonOK calls it once logon has succeeded.
	 */
	public void pullOfflineMessages() {
		user.getOfflineMessage();
	}

	@Override
	public void dpNotifyIdRemoveForUnSub(long arg0, long arg1, long arg2,
			String arg3) {

	}

	@Override
	public void dpNotifyRobotInfoForSub(long arg0, List<CinRobotInfo> arg1,
			String arg2) {

	}

	@Override
	public void dpNotifyRobotInfoForUnSub(long arg0, List<CinRobotInfo> arg1,
			String arg2) {

	}

	@Override
	public void dpNotifyRobotInfos(List<CinRobotInfo> arg0) {

	}

	@Override
	public void dpNotifyRobotListVersion(long arg0) {

	}

	@Override
	public void dpNotifyUnSubscribe(List<Long> arg0) {

	}

	@Override
	public void onItemUpdated(final long interestedUserId) {
        DebugLog.d("updateOneItem ok!");
	}

	@Override
	public void onItemChanged(final long userId) {
	}

	@Override
	public void logonPwdError() {
	}

	/**
	 * Clears the login state and closes the connection before handing control to
	 * AppContext.handleNeedToRegister.
	 */
	@Override
	public void needToRegister(long errorCode) {

		DebugLog.i(TAG, TAG + " start Connect needToRegister ");
		loggedOn = false;
		disconnect();
		DebugLog.d("===tui song===","needToRegister errcode="+errorCode);
		AppContext.getInstance().handleNeedToRegister();

	}


	/**
	 * Sets the requester's contact status to 2 through ContactStatusUpdater, then stores a type-4
	 * notification with the requester's local name and verify message.
	 */
	@Override
	public void notifyAddFriend(FriendBodyInfo friendBodyInfo, long arg1) {

		DebugLog.d("notifyAddFriend \u6536\u5230\u6dfb\u52a0\u597d\u53cb\u8bf7\u6c42\u56de\u8c03==="
				+ friendBodyInfo.getUserId());
		long userId = friendBodyInfo.getUserId();
		new ContactStatusUpdater(0).update(userId, 2);
		AppContext.getInstance().getPhoneContactStore().addNotification(4, userId, friendBodyInfo.getLocalname(), friendBodyInfo.getVerifyMsg(), 1);
	}

	@Override
	public void notifyAddedContactByOthers(long userId, long recentId, String remark) {
	}

	/**
	 * Enterprise ids, as judged by ContactFriendManager.isEnterpriseUserId, are saved as a
	 * PublicAccount named from the cached public-account card. Any other id is saved with its
	 * version, friend type and the user card's number as its name, and its version is stored in
	 * preferences. Its phone contacts are then rewritten and it is added to the valid-friends
	 * list. friendChangeListener is notified in both cases.
	 */
	@Override
	public void notifyAgreeAddFriend(FriendBodyInfo friendBodyInfo, long version) {

		DebugLog.d("notifyAgreeAddFriend \u6536\u5230\u522b\u4eba\u63a5\u53d7\u7684\u8bf7\u6c42\u56de\u8c03===" + friendBodyInfo.getUserId());
		long userId = friendBodyInfo.getUserId();
		// The name is kept empty when the card is missing or has an empty name.
		if(ContactFriendManager.isEnterpriseUserId(userId)){

			PublicAccount account = new PublicAccount(friendBodyInfo.getUserId());
			PublicAccountCard friend= AppContext.getInstance().getPublicAccountManager().getPublicAccountCard(userId);

			if(friend != null && !TextUtils.isEmpty(friend.getName())) {
				account.setName(friend.getName());
			}

			ContactStore.getInstance().saveContact(account);
		}else{
			PublicAccount account = new PublicAccount(friendBodyInfo.getUserId());
			account.setVersion(friendBodyInfo.getVersion());
			account.setFriendTypeInfo(friendBodyInfo.getFriendTypeInfo());
			account.setUserId(friendBodyInfo.getUserId());

			UserCard card= AppContext.getInstance().getContactFriendManager().findUserCard(account.getUserId());
			if(card != null){
				account.setName(card.getCardNo());
			}

			ContactStore.getInstance().saveContact(account);

			// 修改本地的个人好友联系人版本信息
			PreferenceHelper.putValue("contact_friend", "contact_friend_version", String.valueOf(friendBodyInfo.getVersion()));
			// Each phone contact linked to the new friend is saved again, so the stored contacts
			// match the new friend state.
			List<PhoneContact> contacts = AppContext.getInstance().getPhoneContactStore().findPhoneContacts(friendBodyInfo.getUserId());
			for (PhoneContact contact : contacts) {
				AppContext.getInstance().getPhoneContactStore().updatePhoneContact(contact);
			}
			AppContext
			.getInstance()
			.getContactFriendManager()
			.getValidFriends()
			.add(account);
		}

		if (friendChangeListener != null) {
			friendChangeListener.onAction();
		}
	}

	/**
	 * Runs a new BackgroundTask bound to this manager on each call.
	 */
	public void startTask() {
		BackgroundTask task = new BackgroundTask(this);
		task.execute();
	}

	@Override
	public void notifyBlockListUpdated(long version) {
	}

	/**
	 * Marks every stored sync contact of the user as having the IM service open, then writes them
	 * all back in one save.
	 */
	@Override
	public void notifyContactIMServiceOpen(ContactIMSerciceTypeInfo info) {
		ContactRepository repository = new ContactRepository();
		long userId = info.getUserId();
		List<SyncContact> contacts = repository.getContacts(userId);
		for (SyncContact syncContact : contacts) {
			syncContact.setImServiceOpen(true);
		}
		repository.saveContacts(contacts);
	}

	@Override
	public void notifyContactsVersionUpdated(long version) {
	}

	/**
	 * Removes the friend from the contact store and from the in-memory friend list, then calls
	 * onError on friendDeleteListener if it is set.
	 */
	@Override
	public void notifyDeleteFriend(FriendBodyInfo friendBodyInfo, long version) {

		DebugLog.d("notifyDeleteFriend \u6536\u5230\u522b\u4eba\u5220\u9664\u597d\u53cb\u8bf7\u6c42\u56de\u8c03===" + friendBodyInfo.getUserId());
		ContactStore.getInstance().deleteContact(friendBodyInfo.getUserId());
		AppContext.getInstance().getContactFriendManager().removeFriendById(friendBodyInfo.getUserId());
		if (friendDeleteListener != null) {
			friendDeleteListener.onError();
		}
	}

	@Override
	public void notifyICBCMessage(ICBCNotify notify) {
		notify.getUserId();
	}

	@Override
	public void notifyKissPortrait(long arg0, long arg1, String arg2, long arg3) {
	}

	@Override
	public void notifyLikePortrait(long arg0, long arg1, String arg2, long arg3) {
	}

	@Override
	public void notifyLocationSayHi(long arg0, long arg1, String arg2,
			String arg3, String arg4) {
	}

	@Override
	public void notifyNewNoteSayHi(long arg0, long arg1, String arg2,
			String arg3) {
	}

	@Override
	public void notifyNewShakeSayHi(long arg0, long arg1, String arg2,
			String arg3) {
	}

	@Override
	public void notifyNoteSayHi(long arg0, long arg1, String arg2, String arg3,
			String arg4, long arg5, String arg6) {

	}

	@Override
	public void notifyRemarkPortrait(long arg0, long arg1, String arg2,
			long arg3) {

	}

	@Override
	public void notifySayHiAgree(long arg0) {
	}

	@Override
	public void notifySearchSayHi(long arg0, long arg1, String arg2, String arg3) {
	}

	@Override
	public void notifyShakeSayHi(long arg0, long arg1, String arg2, String arg3) {
	}

	@Override
	public void onGetSwitchFailed() {
	}

	/**
	 * Stores the switch value as a decimal string under News_Notice; onSetSwitchOK stores it the
	 * same way.
	 */
	@Override
	public void onGetSwitchOK(long switchValue) {
		PreferenceHelper.putValue("News_Notice", "News_Notice_Switch", String.valueOf(switchValue));
	}

	/**
	 * Builds a SessionGroup and a CinGroup that refer to each other and fills in the group info.
	 * The info is saved to SessionCache before the conversation is added and initGroup runs. A
	 * portrait is fetched only when creatorId is above 255.
	 */
	@Override
	public void onGroupJoinned(long groupId, String groupName, long creatorId,
			long memberCount, long version, long timestamp) {

		SessionGroup sessionGroup = new SessionGroup();
		CinGroup group = new CinGroup(groupId, sessionGroup);
		sessionGroup.setGroup(group);
		sessionGroup.setGroupId(group.getPeerId());
		sessionGroup.getGroupInfo().setTitle(groupName);
		sessionGroup.getGroupInfo().setCreatorId(creatorId);
		sessionGroup.getGroupInfo().setMemberCount(memberCount);
		sessionGroup.getGroupInfo().setVersion(version);
		SessionCache.getInstance().saveGroupInfo(sessionGroup.getGroupInfo());
		if(creatorId > 255) {
			group.takeGroupPortrait();
		}
		AppContext.getInstance().getSessionManager().addConversation(sessionGroup);
		sessionGroup.initGroup();
	}

	/**
	 * Passes the numeric value of the failure type to loginListener as a progress code.
	 */
	@Override
	public void onLogonFailed(LogonFailedType reason) {
		DebugLog.d("onLogonFailed====="+reason);
		if (loginListener != null) {
			loginListener.onProgress(reason.value());
		}
	}

	/**
	 * Set by logout and cleared by connect. ConnectCallback.disconnected checks it to skip
	 * reconnecting.
	 */
	boolean loggingOut;

	/**
	 * Runs once logon succeeds: flags, keep-alive, services, push tokens, public accounts, offline
	 * messages, then the logon-time list that isBlocked reads.
	 */
	@Override
	public void onLogonOK() {

		loggedOn = true;
		connecting = false;
		logonDone = true;

		// Stopping first makes the monitor restart with this session's expiry instead of keeping
		// an earlier period.
		networkMonitor.stop();
		networkMonitor.start(getExpire());

		AppContext.getInstance().getLoginState().setLoggedIn(true);

		// 启动服务
		AppContext.getInstance().getContext().startService(new Intent(AppContext.getInstance().getContext(), MainService.class));
		AppContext.getInstance().getContext().startService(new Intent(AppContext.getInstance().getContext(), WatchService.class));

		// Build.BRAND picks which token is sent. A missing stored token is read as an empty string
		// and still sent.
		String manufacturer= Build.BRAND;
		SharedPreferences sp = AppContext.getInstance().getContext().getSharedPreferences("about_push_token", 0);
		if("Xiaomi".equals(manufacturer)) {
			String miToken = sp.getString("mi_token", "");
			CinUser user = AppContext.getInstance().getChatClient().getUser();
			TokenInfo tokenInfo = new TokenInfo();
			tokenInfo.setName("xm");
			try {
				xiaomiToken = miToken.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			tokenInfo.setToken(xiaomiToken);
			user.updatePushToken(tokenInfo);
		}
		if("Huawei".equals(manufacturer)) {
			String huaweiTokenValue = sp.getString("huawei_token", "");
			CinUser user = AppContext.getInstance().getChatClient().getUser();
			TokenInfo tokenInfo = new TokenInfo();
			tokenInfo.setName("hw");
			try {
				huaweiToken = huaweiTokenValue.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			tokenInfo.setToken(huaweiToken);
			user.updatePushToken(tokenInfo);
		}

		// When IMManager's flag is set, its stored key, value and items are sent as a bind
		// request.
		IMManager imManager = IMManager.getInstance();
		DebugLog.d("CheckAppVersion===","isNeedDataMigration==="+imManager.getFlag());
		if(imManager.getFlag()) {
			imManager.sendBindRequest(imManager.getExtraKey(), imManager.getExtraValue(),imManager.getItems());

		}

		new ConfigDownloader().download();

		// Account 90000000L is requested only when it has no local card and followPublicAccount is
		// "true". Account 90000002L is always requested, with its cached version or -1 when no
		// card exists.
		PublicAccountCard  publicAccount= AppContext.getInstance().getPublicAccountManager().getPublicAccountCard(90000000L);
		DebugLog.d("CheckAppVersion===","publicAccount==="+publicAccount);

		if(publicAccount == null && "true".equals(AppContext.getInstance().getUserSettings().followPublicAccount)){
			AppContext.getInstance().getPublicAccountManager().takePublicAccountCard(90000000L, -1);
		}
		PublicAccountCard  aggregationAccount= AppContext.getInstance().getPublicAccountManager().getPublicAccountCard(90000002L);
		if(aggregationAccount == null) {
			AppContext.getInstance().getPublicAccountManager().takePublicAccountCard(90000002L, -1);
		}else{
			AppContext.getInstance().getPublicAccountManager().takePublicAccountCard(90000002L, aggregationAccount.getVersion());
		}

		// A type-8 add-friend request with the text "关注" goes out for each account that has no
		// friend row yet. The first account again also requires followPublicAccount.
		if(AppContext.getInstance().getContactFriendManager().loadFriendFromDb(90000000L) == null &&
				"true".equals(AppContext.getInstance().getUserSettings().followPublicAccount)){

			ContactFriendManager friendManager = AppContext.getInstance().getContactFriendManager();
			AppContext.getInstance().getPublicAccountManager();
			friendManager.requestAddFriend(
					Long.valueOf(90000000L),
					8L,
					"关注");

		}

		if(AppContext.getInstance().getContactFriendManager().loadFriendFromDb(90000002L) == null) {

			ContactFriendManager friendManager = AppContext.getInstance().getContactFriendManager();
			AppContext.getInstance().getPublicAccountManager();
			friendManager.requestAddFriend(
					Long.valueOf(90000002L),
					8L,
					"关注");
		}


		// Resetting logonStartTime here means only drops within a minute of this logon count
		// toward ConnectCallback's limit.
		disconnectRetryCount = 0;
		logonStartTime = System.currentTimeMillis();

		AppContext.connectionStatus.setState((byte)2);

		pullOfflineMessages();

		// Called for its side effect: it creates the push receiver and its ConnectionEventAdapter
		// listener if they don't exist yet.
		getPushReceiver();

		// Posts message 2 to IMManager's handler when AppContext says IM registration is needed.
		if (AppContext.getInstance().shouldRegisterIm()) {
			Message msg = Message.obtain();
			msg.what = 2;
			IMManager.getInstance().getHandler().sendMessage(msg);
		}

		UserSettings us = AppContext.getInstance().getUserSettings();
		String logonOnTimeList = us.getLogonTimeList();
		String[] tStrings = logonOnTimeList.split(";");
		if ((logonOnTimeList != null) && (logonOnTimeList.length() > 0)
				&& (tStrings != null) && (tStrings.length == 5)) // 若存在"登陆时间列表",且有五个值
		{
			// With exactly five entries, the oldest entry is dropped and now is appended with no
			// trailing ';'. For example, "t1;t2;t3;t4;t5;" becomes "t2;t3;t4;t5;t6".
			logonOnTimeList = logonOnTimeList.substring(logonOnTimeList
					.indexOf(";") + 1);
			if (!logonOnTimeList.endsWith(";")) {
				logonOnTimeList += ";";
			}
			logonOnTimeList += System.currentTimeMillis(); // 在末尾添上当前系统时间

		} else // 若不存在"登陆时间列表" (本地或从未登陆过,或者不足5个值)
		{
			// The list grows by one entry per logon until it holds five. For example, "" with now
			// 1000 becomes "1000;", and "1000;2000;" with now 3000 becomes "1000;2000;3000;". When
			// a four-entry list gains its fifth, the next logon takes the five-entry branch above.
			if (!"".equals(logonOnTimeList)) // 若不为空时,则要在末尾封堵上";"
			{
				if (!logonOnTimeList.endsWith(";")) {
					logonOnTimeList += ";";
				}
			}
			logonOnTimeList += System.currentTimeMillis() + ";"; // 添加当前系统时间,同时末尾封堵";"
		}
		us.setLogonTimeList(logonOnTimeList);
		DebugLog.d("icbcim===", "sLogonOnTimeList===" + logonOnTimeList);
		// The log file name is reset on each logon to "icbcim_" followed by today's formatted
		// date.
		LogConfig.fileName = "icbcim_"+ LocationUtil.formatDate(System.currentTimeMillis());
		DebugLog.d("icbcim===","onLogonOk===");
		DebugLog.d(" 登录成功ok");
	}


	/**
	 * Looks up the single chat for the peer id; if no such chat exists, the receipt is dropped.
	 */
	@Override
	public void onReadReplyReceived(long arg0, byte[] arg1) {
		ChatDialog dlg = AppContext.getInstance().getSessionManager()
				.findSingleChat(arg0);
		if (dlg != null) {
			dlg.updateMessageStatus(arg1);
		}
	}

	/**
	 * As above, received data goes to the single chat for the peer, or is dropped when none
	 * exists.
	 */
	@Override
	public void onReplyReceived(long arg0, byte[] arg1, long arg2) {
		ChatDialog dlg = AppContext.getInstance().getSessionManager()
				.findSingleChat(arg0);
		if (dlg != null) {
			dlg.receiveMessage(arg1, arg2);
		}
	}

	@Override
	public void onSMSQuotaChanged(long arg0) {
	}

	@Override
	public void onSetSwitchFailed() {
		if(switchListener != null) {
			switchListener.onStateChanged(false);
		}
	}

	@Override
	public void onSetSwitchOK(long switchValue) {
		PreferenceHelper.putValue("News_Notice", "News_Notice_Switch", String.valueOf(switchValue));
		if(switchListener != null) {
			switchListener.onStateChanged(true);
		}
	}

	@Override
	public void onTypingReceived(long arg0) {
	}

	@Override
	public boolean isHeld() {
		return false;
	}

	/**
	 * Requires user to be non-null, or a NullPointerException is thrown; onLogonOK uses the value
	 * as the monitor period.
	 */
	public long getExpire() {
		return user.getExpire();
	}

	public CinUser getUser() {
		return user;
	}


	/**
	 * Created on first use with a ConnectionEventAdapter bound to this manager, then reused.
	 */
	public PushReceiver getPushReceiver() {
		if (pushReceiver == null) {
			pushReceiver = new PushReceiver(AppContext.getInstance().getContext());
			pushReceiver.setListener(new ConnectionEventAdapter(this));
		}
		return pushReceiver;
	}

	public KeepAliveReceiver getNetworkMonitor() {
		if (networkMonitor == null) {
			networkMonitor = new KeepAliveReceiver();
		}
		return networkMonitor;
	}

	/**
	 * Returns null before any client has been built.
	 */
	public byte[] getCredential() {
		if (user != null) {
			return user.getCredential();
		}
		return null;
	}

	public boolean isUserNull() {
		return (user == null);
	}

    /**
     * True only for an existing client that is neither connecting nor connected; false when there
     * is no client.
     */
    public boolean needsReconnect()
    {
        return client != null && !client.isConnecting() && !client.isConnected() ;
    }

	public CinClient getClient() {
		return client;
	}

	/**
	 * loggingOut is set before the socket closes, so the resulting disconnected callback does not
	 * reconnect. The client logs off before it disconnects, and is then dropped so that the next
	 * connect rebuilds it from settings.
	 */
	public void logout() {
		this.loggingOut = true;
		this.loggedOn = false;
		this.logonDone = false;

		if (client != null) {
			client.logoff();
			client.disconnect(false);
		}
		client = null;
		sessionHolder = null;
	}

	private ActionCallback friendChangeListener;

	private ErrorCallback friendDeleteListener;

	@Override
	public void release() {
	}

	private StateCallback switchListener;

	@Override
	public void onUpdateComplete() {
		DebugLog.d("updateComplete ok!");

	}

	@Override
	public void onUpdatePushTokenFailed() {

	}

	@Override
	public void onUpdatePushTokenOK(TokenInfo arg0) {

	}

	//----设置免干扰-----
	@Override
	public void setDoNotDisturbFailed() {

	}

	@Override
	public void systemNotify(long arg0, String arg1, byte[] arg2) {}

	@Override
	public void setDoNotDisturbOK() {

	}
}
