/*
 * Tests, against Robolectric's application, the rules several IM flows rely on: how menu records
 * become a per-account tree, when the logon throttle applies, how a chat's stored history is
 * paged, and how read receipts change a sent message's state. Each test builds its managers or
 * chats through the shared AppContext singleton, so the setup method must run first. The chat and
 * message helpers make it possible to reload a chat from its store and see what was saved.
 */
package com.icbc.im.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalnetix.cinclient.CinHelper;
import com.dalnetix.cinclient.dialog.CinDialog;
import com.dalnetix.cinclient.service.contact.FriendBodyInfo;
import com.icbc.im.application.AppContext;
import com.icbc.im.datastruct.AiChat;
import com.icbc.im.datastruct.MenuEntry;
import com.icbc.im.datastruct.message.BaseMessage;
import com.icbc.im.datastruct.message.TextMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the IM jobs rest on: menu tree, logon throttle, message store paging and read states. */
@RunWith(RobolectricTestRunner.class)
public class ImRulesTest {

	/**
	 * Before each test, points the shared AppContext at Robolectric's application, because the
	 * managers and stores used below are reached through AppContext.
	 */
	@Before
	public void plugin() {
		AppContext.getInstance().application = RuntimeEnvironment.getApplication();
	}

	@Test
	public void menuTreeFromRecords() {
		// A record with subno 0 is a top-level entry, and records with the same no and a non-zero
		// subno become its children. The asserted ids show no and subno joined, so 1 and 3 give 13
		// and 2 and 0 give 20.
		PublicAccountCardManager manager = new PublicAccountCardManager();
		String json = "{\"record\":[" + row(1, 0, "我的服务") + "," + row(2, 0, "常见问题") + "," + row(1, 3, "客户经理") + "," + row(1, 4, "余额提醒") + "]}";
		manager.saveMenuItems(manager.parseMenuList(json, 90000000L), 90000000L);
		manager.saveMenuItems(manager.parseMenuList("{\"record\":[" + row(5, 0, "账户管家") + "]}", 90000002L), 90000002L);
		ArrayList<MenuEntry> tree = manager.loadMenus(90000000L);
		assertEquals(2, tree.size());
		assertEquals("我的服务", tree.get(0).getName());
		assertEquals("13 客户经理,14 余额提醒", names(tree.get(0).getChildren()));
		assertEquals(0, tree.get(1).getChildren().size());
		// Saving again for account 90000000 replaces its whole tree, leaving only 常见问题, while the
		// tree saved for 90000002 stays, so menus are kept per account.
		manager.saveMenuItems(manager.parseMenuList("{\"record\":[" + row(2, 0, "常见问题") + "]}", 90000000L), 90000000L);
		assertEquals("20 常见问题", names(manager.loadMenus(90000000L)));
		assertEquals("50 账户管家", names(manager.loadMenus(90000002L)));
	}

	static String row(int no, int subno, String name) {
		return "{\"no\":\"" + no + "\",\"subno\":\"" + subno + "\",\"type\":\"1\",\"name\":\"" + name + "\",\"url\":\"\",\"key\":\"\",\"auth\":\"0\"}";
	}

	/**
	 * Joins each entry as "menuId name", with commas between entries, so one string comparison
	 * checks both order and ids.
	 */
	static String names(List<MenuEntry> entries) {
		StringBuilder sb = new StringBuilder();
		for (MenuEntry e : entries)
			sb.append(sb.length() == 0 ? "" : ",").append(e.getMenuId()).append(' ').append(e.getName());
		return sb.toString();
	}

	/** Five logons, each within a minute of the one before, the last under ten minutes ago: no more automatic connects. */
	@Test
	public void logonThrottle() throws Exception {
		// Only the case of five logons at 30-second steps ending now expects false. An empty list,
		// a run ending 11 minutes ago, 61-second steps or only four logons each expect true.
		Method allowed = CinClientManager.class.getDeclaredMethod("isBlocked");
		allowed.setAccessible(true);
		CinClientManager manager = new CinClientManager();
		long now = System.currentTimeMillis();
		String[][] cases = { { "", "true" }, { times(now, 30000, 5), "false" }, { times(now - 11 * 60000, 30000, 5), "true" },
				{ times(now, 61000, 5), "true" }, { times(now, 30000, 4), "true" } };
		for (String[] c : cases) {
			AppContext.getInstance().getUserSettings().setLogonTimeList(c[0]);
			assertEquals(c[0], Boolean.valueOf(c[1]), allowed.invoke(manager));
		}
	}

	/**
	 * Writes n times, oldest first, each followed by ';'. For example, last = T, step 30000 and n
	 * 5 give T-120000;T-90000;T-60000;T-30000;T;.
	 */
	static String times(long last, long step, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = n - 1; i >= 0; i--)
			sb.append(last - i * step).append(';');
		return sb.toString();
	}

	/** A friend list sync with a new version leaves a friend who is still listed unblocked. */
	@Test
	public void friendListSyncKeepsListedFriends() {
		ContactFriendManager manager = AppContext.getInstance().getContactFriendManager();
		FriendBodyInfo friend = new FriendBodyInfo();
		friend.setUserId(1500000001L);
		// The same friend appears in both syncs, at list versions 1 and 2, so the second sync must
		// keep the friend in the database.
		manager.getFriendListOK(new LinkedList<FriendBodyInfo>(List.of(friend)), 1);
		manager.getFriendListOK(new LinkedList<FriendBodyInfo>(List.of(friend)), 2);
		assertNotNull(manager.loadFriendFromDb(1500000001L));
	}

	/** History loads the newest ten, older pages of ten on pull; a reload fails what was left sending; receipts mark sent messages. */
	@Test
	public void storePagingAndReadStates() {
		AiChat chat = chat();
		for (int i = 0; i < 25; i++)
			chat.addMessage(text(chat, "m" + i, i == 24 ? 1 : 2, i == 24 ? 1 : 8, i), true);
		AiChat reloaded = chat();
		List<BaseMessage> page = reloaded.getMessages();
		// The reloaded chat holds the newest ten, m15 to m24. m24 was saved with state 1 and comes
		// back with state 3.
		assertEquals("m15", page.get(0).getExtraInfo());
		assertEquals(10, page.size());
		assertEquals(3, page.get(9).getChatType());
		// Each call puts ten older messages in front of the list: first m5 to m14, making 20, then
		// m0 to m4, making 25. A third call finds nothing older and m0 stays first.
		assertEquals("m5", reloaded.loadMoreMessages().get(0).getExtraInfo());
		assertEquals(25, reloaded.loadMoreMessages().size());
		assertEquals("m0", reloaded.loadMoreMessages().get(0).getExtraInfo());
		BaseMessage sent = page.get(9);
		reloaded.receiveMessage(sent.getData(), 1);
		// Each chat() call is a fresh AiChat read from the store, so states 4 and then 5 show what
		// the receipt calls persisted for m24.
		assertEquals(4, chat().getMessages().get(9).getChatType());
		reloaded.updateMessageStatus(sent.getData());
		assertEquals(5, chat().getMessages().get(9).getChatType());
	}

	static AiChat chat() {
		AiChat chat = new AiChat();
		chat.setChatId(90000002L);
		chat.setCinDialog(new CinDialog(90000002L, chat));
		return chat;
	}

	static TextMessage text(AiChat chat, String text, int direction, int state, int n) {
		TextMessage m = new TextMessage(chat);
		m.setData(CinHelper.getUUID());
		m.setExtraInfo(text);
		m.setSendStatus(direction);
		m.setChatType(state);
		m.setServerTime(1700000000000L + n * 1000);
		m.setTimestamp(direction == 1 ? 1000000001L : 90000002L);
		m.setSentTime(direction == 1 ? 90000002L : 1000000001L);
		return m;
	}
}
