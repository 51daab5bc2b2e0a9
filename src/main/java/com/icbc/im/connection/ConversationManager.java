/*
 * Keeps the in-memory list of chat sessions, newest first, and mirrors additions, updates and
 * removals into ChatStore. Single chats (type 1, ChatDialog), group chats (type 2, SessionGroup)
 * and temp chats (type 3, AiChat) share one list and are told apart by getType before casting.
 * Lookups scan the list linearly, and a missing single chat is created through openTempChat, which
 * lists it via addConversation. The constructor builds the user and group dialog managers, which
 * look sessions up through AppContext's session manager.
 */
package com.icbc.im.connection;

import com.dalnetix.cinclient.CinHelper;
import com.dalnetix.cinclient.dialog.CinDialog;
import com.icbc.im.database.ChatStore;
import com.icbc.im.datastruct.AiChat;
import com.icbc.im.datastruct.ChatDialog;
import com.icbc.im.datastruct.ChatSession;
import com.icbc.im.datastruct.SessionGroup;
import com.icbc.im.datastruct.message.MenuMessage;
import com.icbc.im.datastruct.message.VoiceMessage;
import com.icbc.im.utils.common.ChatCacheUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConversationManager {
	/**
	 * Index 0 is the top of the list; moveToTop and addConversation both insert there.
	 */
	private ArrayList<ChatSession> conversations = new ArrayList<ChatSession>();

	public ConversationManager() {
		userDialogManager = new UserDialogManager(this);
		groupDialogManager = new GroupDialogManager(this);
	}

	private ArrayList<VoiceMessage> messageObservers = new ArrayList<VoiceMessage>();

	/**
	 * Returns the live list rather than a copy, so callers see every later change and can change
	 * it themselves.
	 */
	public ArrayList<ChatSession> getConversations() {
		return conversations;
	}

	public void addMessageObserver(VoiceMessage voiceMessage) {
		messageObservers.add(voiceMessage);
	}

	/**
	 * remove drops only the first equal entry; a session that was not listed is simply inserted at
	 * index 0.
	 */
	public void moveToTop(ChatSession session) {
		conversations.remove(session);
		conversations.add(0, session);
	}


	/**
	 * Writes one MenuMessage per item into the session with id 90000002, creating it as a temp
	 * chat when it is not listed, then reloads its history so the saved rows appear.
	 */
	public void saveMessages(ArrayList<AccountItem> packet) {
		ChatSession chatSession = findSingleChat(90000002L);
		if (chatSession == null) {
			chatSession = openTempChat(90000002L, 3);
		}
		for (int i = 0; i < packet.size(); i++) {
			MenuMessage message_ = buildMessage(packet.get(i), chatSession);
			ChatStore.getInstance().saveMessage(message_);
		}
		chatSession.loadHistory();
	}

	/**
	 * Each message gets a fresh UUID as its data and a fixed content string. Its server time is
	 * the item's value parsed as a long; a non-numeric value throws NumberFormatException out of
	 * saveMessages after earlier items were already saved.
	 */
	private MenuMessage buildMessage(AccountItem accountItem, ChatSession chatSession) {
		MenuMessage message = new MenuMessage(chatSession);
		message.setExtraInfo(accountItem.getName());
		message.setData(CinHelper.getUUID());
		message.setTimestamp(90000002L);
		message.setSentTime(IMManager.getInstance().getUserId());
		message.setSendStatus(2);
		message.setType(5);
		message.setContent("其他");
		String time = accountItem.getValue();
		long lTime = Long.parseLong(time);
		// Wrapping in Date and calling getTime gives back the same number, so a value of "1500"
		// yields 1500.
		Date date = new Date(lTime);
		message.setServerTime(date.getTime());
		return message;
	}

	/**
	 * Compares the argument against getGroupId, and only type 2 entries are cast and checked.
	 */
	public SessionGroup findGroupChat(long userId) {
		for (int i = 0; i < conversations.size(); i++) {
			ChatSession chatSession = conversations.get(i);
			if (chatSession.getType() == 2) {
				SessionGroup session = (SessionGroup) chatSession;
				if (session.getGroupId() == userId) {
					return session;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first type 1 or type 3 session with a matching chat id; an AiChat can be
	 * returned as a ChatDialog, so AiChat is a ChatDialog subtype.
	 */
	public ChatDialog findSingleChat(long userId) {
		for (ChatSession item : conversations) {
			if (1 == item.getType()) {
				ChatDialog chat = (ChatDialog) item;
				if (chat.getChatId() == userId) {
					return chat;
				}
			} else if (3 == item.getType()) {
				AiChat chat = (AiChat) item;
				if (chat.getChatId() == userId) {
					return chat;

				}
			}

		}
		return null;
	}

	/**
	 * Deletes the group session cache directory, then refills the list from ChatStore in stored
	 * order and loads each session's history. Any session that listSessions does not return drops
	 * out of the list.
	 */
	public void reload() {
		ChatCacheUtil
				.deleteCacheDir(SessionGroup.SESSION_GROUP_DIR);
		this.conversations.clear();
		List<ChatSession> sessions = ChatStore.getInstance()
				.listSessions();
		for (ChatSession session : sessions) {
			this.conversations.add(session);
			session.loadHistory();
		}
	}

	public void addConversation(ChatSession newSession) {
		for (int i = 0; i < conversations.size(); i++) {
			// A listed type 1 session with the same chat id, or a type 2 session with the same
			// group id, makes the call a no-op with nothing saved. Sessions of any other type
			// match nothing here, so they are always added at the top and saved.
			if (newSession.getType() == conversations.get(i).getType()
					&& (newSession.getType() == 1
							&& ((ChatDialog) newSession).getChatId() == ((ChatDialog) conversations
									.get(i)).getChatId() || newSession
							.getType() == 2
							&& ((SessionGroup) newSession).getGroupId() == ((SessionGroup) conversations
									.get(i)).getGroupId())) {
				return;
			}
		}
		conversations.add(0, newSession);
		ChatStore.getInstance().saveSession(newSession);
	}

	/**
	 * Sums getSentCount over every session; an empty list gives 0.
	 */
	public int getTotalUnread() {
		int total = 0;
		for (int i = 0; i < conversations.size(); i++) {
			total += conversations.get(i).getSentCount();
		}
		return total;
	}

	public void removeConversation(ChatSession session) {
		// Only the removal holds the list lock, as updateSession also does; refreshAll and the
		// ChatStore delete run outside it.
		synchronized (conversations) {
			conversations.remove(session);
		}
		session.refreshAll();
		ChatStore.getInstance().deleteSession(session);
	}

	// dialog管理
	private UserDialogManager userDialogManager = null;
	private GroupDialogManager groupDialogManager = null;

	public UserDialogManager getUserDialogManager() {
		return userDialogManager;
	}

	public GroupDialogManager getGroupDialogManager() {
		return groupDialogManager;
	}

	/**
	 * The single chat with this id, opened as a temp chat when none is listed.
	 */
	public ChatDialog getSession(long userId) {
		ChatDialog chat = findSingleChat(userId);
		return chat != null ? chat : openTempChat(userId, 3);
	}

	/**
	 * Stores the session's state and moves it to the top of the list.
	 */
	public void updateSession(ChatSession session) {
		// The store is updated before the reorder, and outside the lock.
		ChatStore.getInstance().updateSession(session);
		synchronized (conversations) {
			moveToTop(session);
		}
	}

	/**
	 * 创建临时会话并加入会话列表
	 * */
	public AiChat openTempChat(long userId, int userType) {
		// The AiChat and its CinDialog refer to each other. addConversation then puts the chat at
		// the top and saves it, since type 3 sessions are never treated as duplicates there.
		AiChat chat = new AiChat();
		chat.setChatId(userId);
		CinDialog cinChat = new CinDialog(userId, chat);
		chat.setCinDialog(cinChat);
		addConversation(chat);
		return chat;
	}
}
