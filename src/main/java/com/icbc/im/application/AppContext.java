package com.icbc.im.application;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.icbc.im.connection.CinClientManager;
import com.icbc.im.connection.ContactFriendManager;
import com.icbc.im.connection.ContactObserverManager;
import com.icbc.im.connection.ConversationManager;
import com.icbc.im.connection.MessageNotifier;
import com.icbc.im.connection.PublicAccountCardManager;
import com.icbc.im.connection.SettingsManager;
import com.icbc.im.connection.SynchronizeManager;
import com.icbc.im.database.PhoneContactStore;
import com.icbc.im.module.StateHolder;
import com.icbc.im.setting.UserSettings;

/**
 * The IM plugin's application state: the host Application, the user's settings and every manager,
 * each made on first use.
 */
public class AppContext {
	private static final AppContext instance = new AppContext();

	/** Connection state shown to the user: 0 idle, 1 connecting, 2 online. */
	public static final ConnectionStatus connectionStatus = new ConnectionStatus();
	/** Output of the camera shot in progress; the result arrives in a later onActivityResult. */
	public static Uri cameraUri;

	public Application application;
	public String pendingQuestionData;
	public String pendingQuestionId;
	/** Id (encoded) of the last AI answer the user gave feedback on. */
	public String mobileNo;
	public String feedback;

	private boolean registerIm;
	private long loadedUserId;
	private final UserSettings userSettings = new UserSettings();
	private final SettingsManager settingsManager = new SettingsManager();
	private final AccountManager accountManager = new AccountManager();
	private final StateHolder loginState = new StateHolder();
	private MessageNotifier messageNotifier;
	private ConversationManager sessionManager;
	private CinClientManager chatClient;
	private ContactFriendManager contactFriendManager;
	private PublicAccountCardManager publicAccountManager;
	private SynchronizeManager synchronizeManager;
	private ContactObserverManager contactObserverManager;
	private PhoneContactStore phoneContactStore;

	public static AppContext getInstance() {
		return instance;
	}

	/**
	 * Binds the plugin to the host application and loads the settings. With a stored account the
	 * user's chats are loaded; without one, register asks the bank server for an account.
	 */
	public static synchronized void init(Application app, boolean register) {
		instance.application = app;
		instance.registerIm = register;
		instance.userSettings.load();
		if (instance.settingsManager.dataFlowSetting == null) {
			instance.settingsManager.initSettings(app);
		}
		if (instance.userSettings.hasAccount()) {
			instance.initUserData();
			instance.initUserServices();
		} else if (register) {
			instance.accountManager.sync();
		}
	}

	public static synchronized MessageNotifier getMessageNotifier() {
		if (instance.messageNotifier == null) {
			instance.messageNotifier = new MessageNotifier();
		}
		return instance.messageNotifier;
	}

	public Context getContext() {
		return application;
	}

	public String getString(int resId) {
		return application.getString(resId);
	}

	/** Loads the stored chats once per IM user. */
	public synchronized void initUserData() {
		if (loadedUserId != userSettings.userId) {
			loadedUserId = userSettings.userId;
			getSessionManager().reload();
		}
	}

	/** Watches the phone book, whose changes start the contact matching. */
	public synchronized void initUserServices() {
		if (contactObserverManager == null) {
			getContactObserverManager().registerObserver();
		}
	}

	/** The server no longer knows this device's account: drop it and ask for a new one. */
	public void handleNeedToRegister() {
		userSettings.userId = 0;
		userSettings.passwordHash = "";
		userSettings.save();
		accountManager.reset();
		accountManager.sync();
	}

	public boolean shouldRegisterIm() {
		return registerIm;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public SettingsManager getSettingsManager() {
		return settingsManager;
	}

	public AccountManager getAccountManager() {
		return accountManager;
	}

	public StateHolder getLoginState() {
		return loginState;
	}

	public synchronized ConversationManager getSessionManager() {
		if (sessionManager == null) {
			sessionManager = new ConversationManager();
		}
		return sessionManager;
	}

	public synchronized CinClientManager getChatClient() {
		if (chatClient == null) {
			chatClient = new CinClientManager();
		}
		return chatClient;
	}

	public synchronized ContactFriendManager getContactFriendManager() {
		if (contactFriendManager == null) {
			contactFriendManager = new ContactFriendManager();
		}
		return contactFriendManager;
	}

	public synchronized PublicAccountCardManager getPublicAccountManager() {
		if (publicAccountManager == null) {
			publicAccountManager = new PublicAccountCardManager();
		}
		return publicAccountManager;
	}

	public synchronized SynchronizeManager getSynchronizeManager() {
		if (synchronizeManager == null) {
			synchronizeManager = new SynchronizeManager();
		}
		return synchronizeManager;
	}

	public synchronized ContactObserverManager getContactObserverManager() {
		if (contactObserverManager == null) {
			contactObserverManager = new ContactObserverManager();
		}
		return contactObserverManager;
	}

	public synchronized PhoneContactStore getPhoneContactStore() {
		if (phoneContactStore == null) {
			phoneContactStore = new PhoneContactStore();
		}
		return phoneContactStore;
	}

	public static class ConnectionStatus {
		private byte state;

		public synchronized void setState(byte state) {
			this.state = state;
		}

		public synchronized byte getState() {
			return state;
		}

		public boolean isNetworkBad() {
			return instance.application != null && !instance.isNetworkAvailable();
		}
	}
}
