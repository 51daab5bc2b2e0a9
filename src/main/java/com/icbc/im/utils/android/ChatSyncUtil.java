package com.icbc.im.utils.android;

import com.icbc.im.application.AppContext;
import com.icbc.im.connection.CinClientManager;

/** Fetches the messages the server kept while the client was away. */
public class ChatSyncUtil {
	private static final ChatSyncUtil instance = new ChatSyncUtil();

	public static ChatSyncUtil getInstance() {
		return instance;
	}

	public void sync() {
		CinClientManager client = AppContext.getInstance().getChatClient();
		if (client.isLoggedOn()) {
			client.pullOfflineMessages();
		}
	}
}
