/*
 * Runs one client session and turns everything the client reports into text lines that a test
 * waits for. A dynamic proxy implements the listener interfaces with invoke as handler, while the
 * Phone itself and its Contacts, Notes, Codes and Accounts handlers record their callbacks through
 * rec; show renders each argument and await takes lines out by prefix. The proxy's onconnected
 * triggers logon, and incoming images and voices are fetched as soon as they are announced.
 * Because the client keeps state in statics, other() loads a second copy of these classes in a
 * loader of its own and returns it wrapped in Remote, driven by reflection.
 */
package com.dalnetix;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinClientEvent;
import com.dalnetix.cinclient.dialog.CinDialog;
import com.dalnetix.cinclient.dialog.CinDialogManager;
import com.dalnetix.cinclient.dialog.CinGroup;
import com.dalnetix.cinclient.dialog.CinGroupMember;
import com.dalnetix.cinclient.dialog.ClientImage;
import com.dalnetix.cinclient.dialog.ClientMessage;
import com.dalnetix.cinclient.dialog.ClientVoice;
import com.dalnetix.cinclient.dialog.Event4Dialog;
import com.dalnetix.cinclient.dialog.Event4Group;
import com.dalnetix.cinclient.dialog.Event4Message;
import com.dalnetix.cinclient.dialog.Event4ReceiveImage;
import com.dalnetix.cinclient.dialog.Event4ReceiveVoice;
import com.dalnetix.cinclient.dialog.Event4SendImage;
import com.dalnetix.cinclient.dialog.Event4SendVoice;
import com.dalnetix.cinclient.dialog.ICBCNotify;
import com.dalnetix.cinclient.service.CinLBS;
import com.dalnetix.cinclient.service.CinNote;
import com.dalnetix.cinclient.service.CinPicCode;
import com.dalnetix.cinclient.service.CinUser;
import com.dalnetix.cinclient.service.contact.ContactIMSerciceTypeInfo;
import com.dalnetix.cinclient.service.contact.FriendBodyInfo;
import com.dalnetix.cinclient.service.contact.UrapportBuddy;
import com.dalnetix.cinclient.service.contact.UrapportContactHandler;
import com.dalnetix.cinclient.service.discoveryplatform.CinRobotInfo;
import com.dalnetix.cinclient.service.entity.ClientLocation;
import com.dalnetix.cinclient.service.entity.UserInfo4Interaction;
import com.dalnetix.cinclient.service.entity.UserSetting;
import com.dalnetix.cinclient.service.event.Event4CinLBS;
import com.dalnetix.cinclient.service.event.Event4KeepAlive;
import com.dalnetix.cinclient.service.event.Event4TakePortrait;
import com.dalnetix.cinclient.service.event.Event4UpdateSelfCard;
import com.dalnetix.cinclient.service.publicaccount.PublicAccountManager;
import com.dalnetix.cinclient.service.publicaccount.RobotCard;
import com.dalnetix.cinclient.socket.ICinSocketCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One phone running the client against the stand-in server. Whatever reaches its listeners is
 * kept as a line ("method arg arg ..."); await takes the first line with a given start. A received
 * image or voice is fetched at once, as the chat screens do. The client keeps its state in
 * statics, so a second phone runs in a class loader of its own (other()).
 */
public class Phone extends CinClientEvent implements InvocationHandler {
	public final long id;
	public final CinClient client;
	public final CinUser user;
	/** Implements every listener interface of the client; all calls become lines. */
	public final Object listener;
	/**
	 * Groups by id; the group dialog manager reads only this map, so incoming group events reach a
	 * group only once it is filed under its current id.
	 */
	public final Map<Long, CinGroup> groups = new ConcurrentHashMap<Long, CinGroup>();
	public final Contacts contacts = new Contacts();
	public final Accounts accounts = new Accounts();
	public final Notes notes = new Notes();
	public final Codes codes = new Codes();
	/**
	 * One dialog per peer, made on demand and shared by outgoing sends and the dialog manager.
	 */
	final Map<Long, CinDialog> dialogs = new ConcurrentHashMap<Long, CinDialog>();
	/**
	 * Id of the last message seen from each peer, kept by invoke for readReply.
	 */
	final Map<Long, byte[]> lastIds = new ConcurrentHashMap<Long, byte[]>();
	/**
	 * Received parts per image, each slot null until its package arrives.
	 */
	final Map<ClientImage, byte[][]> images = new ConcurrentHashMap<ClientImage, byte[][]>();
	/**
	 * Lines in arrival order; its monitor guards it, await waits on it and rec notifies it.
	 */
	private final List<String> lines = new LinkedList<String>();

	/**
	 * Logs on with "secret" and returns only after onLogonOK, failing after 10 s otherwise.
	 */
	public Phone(int port, long id) throws Exception {
		this(port, id, "secret".getBytes());
		await("onLogonOK");
	}

	public Phone(int port, long id, byte[] credential) {
		this.id = id;
		// The proxy is made in this class's own loader, so in a copy made by other() it implements
		// that loader's listener interfaces.
		listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Event4Group.class, Event4Message.class,
				Event4SendImage.class, Event4ReceiveImage.class, Event4SendVoice.class, Event4ReceiveVoice.class, Event4KeepAlive.class,
				Event4TakePortrait.class, Event4UpdateSelfCard.class, Event4CinLBS.class, ICinSocketCallback.class }, this);
		user = new CinUser(id, credential, "device", new UserSetting());
		// The Phone is the client event, so client-level callbacks such as onLogonOK reach the
		// overrides below.
		client = CinClient.newInstance(user, this, null);
		// Chat dialogs are created on demand; group dialogs must already be in groups.
		client.setDialogManger(new Manager(false));
		client.setGroupDialogManager(new Manager(true));
		// Connecting only starts the session: invoke calls client.logon when onconnected arrives,
		// and this constructor returns without waiting.
		client.connect("127.0.0.1", port, 6000, (ICinSocketCallback) listener);
	}

	/** A phone in a class loader of its own, driven through call(). */
	public static Remote other(int port, long id) throws Exception {
		Remote phone = other(port, id, "secret".getBytes());
		phone.await("onLogonOK");
		return phone;
	}

	/** The same, logging on with this credential (await its outcome). */
	public static Remote other(int port, long id, byte[] credential) throws Exception {
		// Class path roots of the test classes and of the client classes, both loaded again by the
		// new loader.
		URL[] urls = { root("com/dalnetix/Phone.class"), root("com/dalnetix/cinclient/CinClient.class") };
		// Child-first for com.dalnetix classes, which are defined from these roots even though the
		// system loader has them, giving the copy its own statics; all other classes come from the
		// parent, so String, Long and byte[] are the same types on both sides.
		ClassLoader loader = new URLClassLoader(urls, ClassLoader.getSystemClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("com.dalnetix."))
					return super.loadClass(name, resolve);
				// Locking per name and checking findLoadedClass first keep a class from being
				// defined twice by this loader, which would throw LinkageError.
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					return c != null ? c : findClass(name);
				}
			}
		};
		// Only a constructor with java types is called, so its arguments pass between loaders;
		// objects of the caller's com.dalnetix classes would not match its parameter types.
		return new Remote(loader.loadClass(Phone.class.getName()).getConstructor(int.class, long.class, byte[].class).newInstance(port, id, credential));
	}

	/** Where the class path holds a class (also under a test runner whose loader has no code source). */
	static URL root(String resource) throws Exception {
		// Cuts the resource path off its URL, e.g. .../classes/com/dalnetix/Phone.class becomes
		// .../classes/, the directory or jar root the loader needs.
		String url = ClassLoader.getSystemResource(resource).toString();
		return new URL(url.substring(0, url.length() - resource.length()));
	}

	/** An object of the other loader, reached by method and field names. */
	public static class Remote {
		/**
		 * An object of the other loader, reached only by reflection.
		 */
		final Object target;

		public Remote(Object target) {
			this.target = target;
		}

		public Object call(String name, Object... args) throws Exception {
			// Calls the first public method with this name and argument count; Method.invoke
			// unboxes wrappers, so a Long fits a long parameter, and overloads with the same count
			// are not told apart.
			for (Method m : target.getClass().getMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length)
					return m.invoke(target, args);
			throw new NoSuchMethodException(name);
		}

		/**
		 * Reads a public field, such as notes, and wraps its value for further calls.
		 */
		public Remote field(String name) throws Exception {
			return new Remote(target.getClass().getField(name).get(target));
		}

		public String await(String start) throws Exception {
			// The line comes back as a String, a type both loaders share.
			return (String) call("await", start);
		}
	}

	public CinDialog dialog(long peer) {
		// One dialog per peer, created the first time the peer is named, whether by a send or by
		// the dialog manager.
		return dialogs.computeIfAbsent(peer, p -> new CinDialog(p, (Event4Group) listener));
	}

	public ClientMessage text(long to, String text) {
		ClientMessage m = dialog(to).createMessage(text, (Event4Message) listener);
		m.send();
		return m;
	}

	/** A bank message (the JSON of a notice, article, link, answer) as a public account sends it. */
	public void icbc(long to, String json) {
		// The JSON is encoded as UTF-8 and sent with a null title.
		dialog(to).createMessage("", (Event4Message) listener).sendICBCMessage(to, null, json.getBytes(StandardCharsets.UTF_8));
	}

	public void readReply(long peer) {
		// Uses the id invoke kept for the last message from this peer, or null if none came.
		dialog(peer).readReply(lastIds.get(peer));
	}

	public void typing(long peer) {
		dialog(peer).typing();
	}

	public ClientImage image(long to, String text, byte[] data) {
		ClientImage img = ClientImage.createImage4Send(to, (Event4SendImage) listener);
		img.setMessage(text);
		img.setImage(data);
		// The index announces the data length, then the fixed thumb "thumb" and every package the
		// image reports are sent.
		img.sendIndex(data.length);
		img.sendThumb("thumb".getBytes());
		for (int i = 0; i < img.getPackageTotalCount(); i++)
			img.sendPackage(i);
		return img;
	}

	public ClientVoice voice(long to, String... clips) {
		ClientVoice v = ClientVoice.createVoice4Send(to, 1, 8000);
		v.setSendEvent((Event4SendVoice) listener);
		v.sendStart();
		for (String clip : clips)
			v.sendVoiceClip(clip.getBytes());
		v.sendVoiceEnd();
		return v;
	}

	public CinGroup group(long groupId) {
		// Returns the filed group or files a new one under this id; a group made with 0 stays
		// under 0 after createGroup unless filed again.
		return groups.computeIfAbsent(groupId, g -> new CinGroup(g, (Event4Group) listener));
	}

	public void friend(long peer, boolean agree) {
		FriendBodyInfo f = new FriendBodyInfo();
		f.setUserId(peer);
		f.setFriendTypeInfo(1);
		f.setVerifyMsg("你好");
		// agree answers a request from the peer; otherwise a new request goes out with 7 as the
		// second argument of addFriend.
		if (agree)
			contacts.agreeAddFriend(f);
		else
			contacts.addFriend(f, 7);
	}

	public void block(long peer) {
		contacts.userBlockOperation(peer, true);
	}

	public void offline() {
		user.getOfflineMessage();
	}

	/** Location service at a GPS point (millionths of a degree). */
	public CinLBS lbs(long latitude, long longitude) {
		ClientLocation place = new ClientLocation();
		place.setLatitude(latitude);
		place.setLongitude(longitude);
		CinLBS lbs = new CinLBS();
		lbs.setEvent((Event4CinLBS) listener);
		lbs.setClientLocation(place);
		return lbs;
	}

	public void disconnect() {
		client.disconnect(true);
	}

	/** Takes the first line starting with `start`, waiting up to 10 s for it. */
	public String await(String start) throws InterruptedException {
		// One 10 s deadline for the whole wait, not per wakeup.
		long end = System.currentTimeMillis() + 10000;
		synchronized (lines) {
			while (true) {
				// Lines are scanned in arrival order and the first with the prefix is removed, so
				// one event satisfies one await; the return right after the removal ends the
				// iteration over the changed list.
				for (String line : lines)
					if (line.startsWith(start)) {
						// remove drops the first equal string, which is this one, since any
						// earlier equal line would have matched first.
						lines.remove(line);
						return line;
					}
				long left = end - System.currentTimeMillis();
				// The failure lists the unclaimed lines of this phone.
				if (left <= 0)
					throw new AssertionError("no '" + start + "' at " + id + " among " + lines);
				// wait releases the lock so rec can add; a wakeup without a match loops back and
				// waits for the remaining time.
				lines.wait(left);
			}
		}
	}

	/**
	 * Joins the name and rendered arguments with single spaces, so an empty argument leaves two
	 * spaces: name "a" with ("", x) gives "a  x".
	 */
	void rec(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name);
		for (Object a : args)
			sb.append(' ').append(show(a));
		synchronized (lines) {
			lines.add(sb.toString());
			// notifyAll wakes every waiting await, each of which rescans for its own prefix.
			lines.notifyAll();
		}
	}

	/**
	 * Renders an argument for a line: a FriendBodyInfo of user 7 and type 1 gives 7/1, and a list
	 * of two such gives [7/1, 8/0]. Byte arrays become UTF-8 text and a ClientMessage its text
	 * plus (offline) when isOffline holds.
	 */
	static String show(Object a) {
		if (a instanceof byte[])
			return new String((byte[]) a, StandardCharsets.UTF_8);
		if (a instanceof ClientMessage)
			return ((ClientMessage) a).getMessage() + (((ClientMessage) a).isOffline() ? "(offline)" : "");
		if (a instanceof CinGroup)
			return String.valueOf(((CinGroup) a).getPeerId());
		if (a instanceof RobotCard)
			return ((RobotCard) a).getUserId() + ":" + ((RobotCard) a).getName();
		if (a instanceof FriendBodyInfo)
			return ((FriendBodyInfo) a).getUserId() + "/" + ((FriendBodyInfo) a).getFriendTypeInfo();
		if (a instanceof UrapportBuddy)
			return String.valueOf(((UrapportBuddy) a).getUserId());
		if (a instanceof ContactIMSerciceTypeInfo)
			return ((ContactIMSerciceTypeInfo) a).getMobileNo() + "/" + ((ContactIMSerciceTypeInfo) a).getUserId() + "/"
					+ ((ContactIMSerciceTypeInfo) a).getStstus();
		if (a instanceof UserInfo4Interaction)
			return ((UserInfo4Interaction) a).getUserId() + "@" + ((UserInfo4Interaction) a).getDistance();
		if (a instanceof CinGroupMember)
			return ((CinGroupMember) a).getUserId() + "/" + ((CinGroupMember) a).getGroupInfoType();
		if (a instanceof CinRobotInfo)
			return ((CinRobotInfo) a).getRobotId() + ":" + ((CinRobotInfo) a).getName();
		if (a instanceof ICBCNotify)
			return ((ICBCNotify) a).getUserId() + ":" + show(((ICBCNotify) a).getICBCMessage());
		// Object arrays go through the list branch, so their elements are rendered one by one;
		// byte[] was handled above, as it is not an Object[].
		if (a instanceof Object[])
			return show(Arrays.asList((Object[]) a));
		if (a instanceof List) {
			List<String> l = new ArrayList<String>();
			for (Object o : (List<?>) a)
				l.add(show(o));
			return l.toString();
		}
		// String.valueOf renders null as "null".
		return String.valueOf(a);
	}

	/** Every listener interface call: recorded, and a received image or voice is fetched. */
	public Object invoke(Object proxy, Method m, Object[] args) {
		String name = m.getName();
		// Object methods on the proxy: identity equality and hash so the proxy can serve as a key,
		// and a fixed toString.
		if (m.getDeclaringClass() == Object.class)
			return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : "listener";
		// These callbacks return at once and record no line.
		if (name.equals("onSendBack") || name.equals("onRecvBack") || name.equals("setMobileNo"))
			return null;
		// Logon follows connection here; onconnected is still recorded below.
		if (name.equals("onconnected"))
			client.logon();
		// Any callback whose first argument is a message with an id updates the last id kept for
		// that message's peer.
		if (args != null && args.length > 0 && args[0] instanceof ClientMessage && ((ClientMessage) args[0]).getMessageId() != null)
			lastIds.put(((ClientMessage) args[0]).getPeerId(), ((ClientMessage) args[0]).getMessageId());
		// Only Event4Dialog callbacks fetch: each announced image gets the proxy for its receive
		// events and an empty slot per package, then its thumb and every package are requested; a
		// voice gets the proxy and registers session 0.
		for (Object a : m.getDeclaringClass() == Event4Dialog.class ? args : new Object[0]) {
			if (a instanceof ClientImage) {
				ClientImage img = (ClientImage) a;
				img.setReceiveEvent((Event4ReceiveImage) listener);
				images.put(img, new byte[img.getPackageTotalCount()][]);
				img.getThumb();
				for (int i = 0; i < img.getPackageTotalCount(); i++)
					img.receivePackage(i);
			} else if (a instanceof ClientVoice) {
				((ClientVoice) a).setReceiveEvent((Event4ReceiveVoice) listener);
				((ClientVoice) a).sendRegSession(0);
			}
		}
		// Each package fills its slot; once no slot is null the parts are joined as UTF-8 text and
		// an "image <message> <data>" line is recorded before this callback's own line.
		if (name.equals("onPackageReceived")) {
			byte[][] parts = images.get(args[0]);
			parts[(Integer) args[1]] = (byte[]) args[2];
			if (!Arrays.asList(parts).contains(null)) {
				StringBuilder all = new StringBuilder();
				for (byte[] p : parts)
					all.append(new String(p, StandardCharsets.UTF_8));
				rec("image", ((ClientImage) args[0]).getMessage(), all);
			}
		}
		// Every other path ends here, recording the call; args is null for methods without
		// parameters.
		rec(name, args == null ? new Object[0] : args);
		// null is returned for every listener method.
		return null;
	}

	/**
	 * Supplies dialogs to the client by peer id: chat dialogs are created on demand, groups only
	 * looked up, giving null for a group not in groups.
	 */
	class Manager extends CinDialogManager {
		final boolean forGroups;

		Manager(boolean forGroups) {
			this.forGroups = forGroups;
		}

		@Override
		public Object get(Long key) {
			return forGroups ? groups.get(key) : dialog(key);
		}
	}

	/**
	 * Client-level callbacks, each recorded under its own name with the arguments tests check.
	 */
	@Override
	public void onLogonOK() { rec("onLogonOK"); }
	@Override
	public void onLogonFailed(com.dalnetix.cinclient.util.LogonFailedType reason) { rec("onLogonFailed", reason); }
	@Override
	public void needToRegister(long reason) { rec("needToRegister", reason); }
	@Override
	public void onSMSQuotaChanged(long quota) { rec("onSMSQuotaChanged", quota); }
	@Override
	public void onGroupJoinned(long groupId, String name, long portraitId, long maxMember, long version, long infoType) {
		group(groupId);
		rec("onGroupJoinned", groupId, name, maxMember);
	}
	@Override
	public void onReplyReceived(long peerId, byte[] messageId, long result) { rec("onReplyReceived", peerId, result); }
	@Override
	public void onReadReplyReceived(long peerId, byte[] messageId) { rec("onReadReplyReceived", peerId); }
	@Override
	public void onTypingReceived(long peerId) { rec("onTypingReceived", peerId); }
	/**
	 * The verify message and request id follow the friend.
	 */
	@Override
	public void notifyAddFriend(FriendBodyInfo info, long requestId) { rec("notifyAddFriend", info, info.getVerifyMsg(), requestId); }
	@Override
	public void notifyAgreeAddFriend(FriendBodyInfo info, long version) { rec("notifyAgreeAddFriend", info); }
	@Override
	public void notifyDeleteFriend(FriendBodyInfo info, long version) { rec("notifyDeleteFriend", info); }
	@Override
	public void notifyAddedContactByOthers(long userId, long requestId, String remark) { rec("notifyAddedContactByOthers", userId); }
	@Override
	public void notifyContactIMServiceOpen(ContactIMSerciceTypeInfo info) { rec("notifyContactIMServiceOpen", info); }
	@Override
	public void notifyICBCMessage(ICBCNotify notify) { rec("notifyICBCMessage", notify); }
	@Override
	public void systemNotify(long from, String text, byte[] data) { rec("systemNotify", from, text, data); }
	@Override
	public void onUpdatePushTokenOK(com.dalnetix.cinclient.service.entity.TokenInfo token) { rec("onUpdatePushTokenOK", token.getName()); }
	@Override
	public void dpNotifyRobotInfos(List<CinRobotInfo> robots) { rec("dpNotifyRobotInfos", robots); }

	/** Friends, contacts and block list; every result becomes a line. */
	public class Contacts extends UrapportContactHandler {
		public void searchContactResult(boolean success, UrapportBuddy buddy, long senderId) { rec("searchContactResult", success, buddy); }
		public void onUploadContactsOK(long version, List<ContactIMSerciceTypeInfo> list) { rec("onUploadContactsOK", list); }
		public void onUploadContactsFailed() { rec("onUploadContactsFailed"); }
		public void userBlockOperationOk(long userId, boolean blocked, long version) { rec("userBlockOperationOk", userId, blocked); }
		public void userBlockOperationFailed(boolean blocked) { rec("userBlockOperationFailed", blocked); }
		public void getUserBlockListOk(List<UrapportBuddy> list) { rec("getUserBlockListOk", list); }
		public void getUserBlockListFailed() { rec("getUserBlockListFailed"); }
		public void removeContactOK(boolean all, long version) { rec("removeContactOK", all); }
		public void removeContactFailed(boolean all, byte status, String text) { rec("removeContactFailed", all, status); }
		public void addFriendOK() { rec("addFriendOK"); }
		public void addFriendFailed(long status) { rec("addFriendFailed", status); }
		public void agreeAddFriendOK(long version, FriendBodyInfo info, long token) { rec("agreeAddFriendOK", info); }
		public void agreeAddFriendFailed(long status) { rec("agreeAddFriendFailed", status); }
		public void deleteFriendFailed() { rec("deleteFriendFailed"); }
		public void deleteFriendOK(long version, FriendBodyInfo info) { rec("deleteFriendOK", info); }
		public void getFriendListFailed() { rec("getFriendListFailed"); }
		public void getFriendListOK(LinkedList<FriendBodyInfo> list, long version) { rec("getFriendListOK", list); }
		public void remarkFriendOK(FriendBodyInfo info) { rec("remarkFriendOK", info, info.getLocalname()); }
		public void remarkFriendFailed() { rec("remarkFriendFailed"); }
		/**
		 * The line lists getFeiliaoBuddies as it stands at the time of the report.
		 */
		public void handleOK(byte event, int state, long version) { rec("handleOK", event, getFeiliaoBuddies()); }
		public void handleFailed(byte event, byte status, String text, int state) { rec("handleFailed", event, status); }
		public void processing(byte event, int state) { rec("processing", event); }
	}

	public class Notes extends CinNote {
		/**
		 * For event 2, a pick, the line carries the picked note's text; for other events the quota
		 * left.
		 */
		public void noteHandleOK(byte event, long noteId) { rec("noteHandleOK", event, event == 2 ? getNoteInfo().getNoteMessage() : getLeftQuota()); }
		public void noteHandleFailed(byte event, long noteId, byte status, String text) { rec("noteHandleFailed", event, status, text); }
	}

	public class Codes extends CinPicCode {
		/**
		 * Only the picture is recorded, not its id.
		 */
		public void getCodeOK(String picId, byte[] picture) { rec("getCodeOK", picture); }
		public void getCodeFailed(String text) { rec("getCodeFailed", text); }
		public void checkOk() { rec("checkOk"); }
		public void checkFailed(String text) { rec("checkFailed", text); }
	}

	/** Public account search and cards. */
	public class Accounts extends PublicAccountManager {
		public void onTakePublicAccountCardFailed(long userId) { rec("onTakePublicAccountCardFailed", userId); }
		public void onSearchPublicAccountFailed() { rec("onSearchPublicAccountFailed"); }
		/**
		 * The card shows as id:name, followed by the version before it and the caller's state
		 * after it.
		 */
		public void onTakePublicAccountCardOK(long version, RobotCard card, Object state) { rec("onTakePublicAccountCardOK", version, card, state); }
		public void onSearchPublicAccountOK(ArrayList<RobotCard> cards) { rec("onSearchPublicAccountOK", cards); }
	}
}
