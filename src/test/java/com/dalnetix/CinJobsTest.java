/*
 * Drives each client job end to end against ImServer, started once for the class on a port read
 * back from it. A test makes a local Phone with phone() and a second party with other(), which
 * runs in its own class loader and is reached only by reflective calls with strings and numbers;
 * every phone goes into phones so hangUp disconnects it afterwards. Checks await listener lines by
 * prefix: a matching line is taken wherever it sits among those recorded, so consecutive awaits
 * prove that each event arrived within the wait, not their order.
 */
package com.dalnetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnetix.Phone.Remote;
import com.dalnetix.cinclient.CinHelper;
import com.dalnetix.cinclient.dialog.CinGroup;
import com.dalnetix.cinclient.dialog.ClientImage;
import com.dalnetix.cinclient.dialog.ClientMessage;
import com.dalnetix.cinclient.dialog.Event4Message;
import com.dalnetix.cinclient.dialog.Event4SendImage;
import com.dalnetix.cinclient.service.CinLBS;
import com.dalnetix.cinclient.service.TakePortrait;
import com.dalnetix.cinclient.service.UpdateSelfCard;
import com.dalnetix.cinclient.service.contact.ContactIMSerciceTypeInfo;
import com.dalnetix.cinclient.service.contact.FriendBodyInfo;
import com.dalnetix.cinclient.service.contact.UrapportBuddy;
import com.dalnetix.cinclient.service.entity.TokenInfo;
import com.dalnetix.cinclient.service.entity.VisitingCard;
import com.dalnetix.cinclient.service.event.Event4KeepAlive;
import com.dalnetix.cinclient.service.event.Event4TakePortrait;
import com.dalnetix.cinclient.service.event.Event4UpdateSelfCard;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.CinTransactionEvent;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.im.ImServer;

/** Each job of the IM client, run against the stand-in server; two phones where a job has two sides. */
public class CinJobsTest {
	static ImServer server;
	static int port;
	/**
	 * Source of user ids, static so ids stay distinct across all tests sharing the one server; the
	 * first taken is 1500000100, the next 1500000101.
	 */
	static long next = 1500000100L;
	/**
	 * Holds Phone and Remote objects alike, since a phone of another loader is not a Phone here;
	 * hangUp tells them apart by type.
	 */
	final List<Object> phones = new ArrayList<Object>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = ImServer.start(0);
		port = server.getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void hangUp() throws Exception {
		for (Object p : phones)
			if (p instanceof Phone)
				((Phone) p).disconnect();
			else
				((Remote) p).call("disconnect");
	}

	/**
	 * A logged-on local phone with the next fresh id; the constructor has already awaited
	 * onLogonOK.
	 */
	Phone phone() throws Exception {
		return keep(new Phone(port, next++));
	}

	Remote other(long id) throws Exception {
		return keep(Phone.other(port, id));
	}

	<T> T keep(T phone) {
		phones.add(phone);
		return phone;
	}

	/**
	 * Derives a distinct mobile number from a user id: 1500000100 % 100000000 = 100, giving
	 * 13800000100.
	 */
	static long mobile(long userId) {
		return 13800000000L + userId % 100000000L;
	}

	/**
	 * Builds a raw request: the method byte, a header of type 13 holding the event, then headers
	 * from (type, value) pairs, a String value giving a text header and any other Number a long
	 * one. E.g. request(10, 1, 1, 90000002L, 23, "x") gives method 10 with headers 13=1,
	 * 1=90000002 and 23="x"; types must be Integer because of the cast.
	 */
	static CinRequest request(int method, int event, Object... headers) {
		CinRequest r = new CinRequest((byte) method);
		r.addHeader(new CinHeader((byte) 13, (byte) event));
		for (int i = 0; i < headers.length; i += 2)
			r.addHeader(headers[i + 1] instanceof String ? new CinHeader(((Integer) headers[i]).byteValue(), (String) headers[i + 1])
					: new CinHeader(((Integer) headers[i]).byteValue(), ((Number) headers[i + 1]).longValue()));
		return r;
	}

	@Test
	public void logonKeepAlivePushTokenAndRefusedLogons() throws Exception {
		Phone a = phone();
		// After logon the user reports an expiry of 300000.
		assertEquals(300000, a.user.getExpire());
		a.user.keepAlive((Event4KeepAlive) a.listener);
		a.await("onKeepAliveOK");
		TokenInfo token = new TokenInfo();
		token.setName("xm");
		token.setToken("t1".getBytes());
		a.user.updatePushToken(token);
		a.await("onUpdatePushTokenOK xm");
		// An empty credential reaches the server and is refused with ResponseNotOk, while a null
		// one, at the end of this test, ends in PasswordIsNull.
		keep(new Phone(port, next++, new byte[0])).await("onLogonFailed ResponseNotOk");
		// a user the bank issued an IM password to logs on with its credential only
		long issued = next++;
		server.issue(issued, "pw", "domain");
		// For an issued user the usual "secret" credential is refused.
		keep(new Phone(port, issued, "secret".getBytes())).await("onLogonFailed ResponseNotOk");
		java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
		// The accepted credential is MD5 applied twice to the password followed by the domain,
		// md5(md5("pwdomain")), as raw bytes.
		keep(new Phone(port, issued, md5.digest(md5.digest("pwdomain".getBytes())))).await("onLogonOK");
		keep(new Phone(port, next++, null)).await("onLogonFailed PasswordIsNull");
	}

	@Test
	public void secondLogonKicksTheFirst() throws Exception {
		Phone a = phone();
		// A second logon with the same id from another loader; the first phone sees its connection
		// dropped and needToRegister with 1.
		other(a.id);
		a.await("disconnected");
		a.await("needToRegister 1");
	}

	@Test
	public void textWithDeliveryReadAndTypingReports() throws Exception {
		Phone a = phone();
		long b = next++;
		Remote bob = other(b);
		a.text(b, "你好");
		a.await("sendOK 你好");
		bob.await("onMessageReceived 你好");
		// The delivery report names the receiver and result 1.
		a.await("onReplyReceived " + b + " 1");
		// bob's Phone answers with the id of the last message it got from a, kept in its lastIds.
		bob.call("readReply", a.id);
		a.await("onReadReplyReceived " + b);
		bob.call("typing", a.id);
		a.await("onTypingReceived " + b);
	}

	@Test
	public void everyKindOfMessageArrives() throws Exception {
		Phone a = phone();
		long b = next++;
		Remote bob = other(b);
		// The SMS below is addressed by mobile(b), which is bound to bob here.
		server.bindMobile(b, mobile(b));
		Event4Message l = (Event4Message) a.listener;
		a.dialog(b).createMessage("", l).sendCard(1500000999L, "13800001111", "王五");
		// The card line gives id, name and then mobile, an order unlike the send call's.
		assertTrue(bob.await("onCardMessageReceived").endsWith(" 1500000999 王五 13800001111"));
		a.dialog(b).createMessage("", l).sendLocation(116397000L, 39908000L, "广场");
		bob.await("onLoactionMessageReceived 广场 116397000 39908000");
		a.dialog(b).createMessage("", l).sendEmoticon("smile".getBytes());
		// The double space comes from an empty first argument before the emoticon bytes.
		bob.await("onEmoticonReceived  smile");
		a.dialog(b).createMessage("", l).sendKiss("亲亲");
		bob.await("onKissMessageReceived 亲亲");
		a.dialog(b).createMessage("", l).sendICBCMessage(b, "标题", "{\"k\":1}".getBytes());
		bob.await("onICBCMessageReceived 标题 标题 {\"k\":1}");
		a.dialog(b).createMessage("群发", l).sendTo(new long[] { b });
		bob.await("onMessageReceived 群发");
		a.dialog(b).createMessage("跨网", l).sendToFetion();
		bob.await("onMessageReceived 跨网");
		ClientMessage sms = a.dialog(b).createMessage("短信", l);
		sms.setMoblieNum(mobile(b));
		sms.sendToMobile();
		// One SMS sent, the quota report reads 99.
		a.await("onSMSQuotaChanged 99");
		bob.await("onMessageReceived 短信");
	}

	@Test
	public void messagesWaitForLoggedOffUserAndBlockedSenderIsRefused() throws Exception {
		long a = next++, b = next++;
		Remote alice = other(a);
		// A local phone with a chosen id, so the same id can log on again below.
		Phone bob = keep(new Phone(port, b));
		// bob logs off and disconnects, so alice's text has to wait on the server until bob's next
		// logon fetches it with offline(); Phone.show marks such a message "(offline)".
		bob.client.logoff();
		bob.disconnect();
		alice.call("text", b, "留言");
		alice.await("sendOK 留言");
		Phone again = keep(new Phone(port, b));
		again.offline();
		again.await("onMessageReceived 留言(offline)");
		// Awaits ignore order, so this holds whether the report came at sending or at the fetch.
		alice.await("onReplyReceived " + b + " 1");

		again.block(a);
		again.await("userBlockOperationOk " + a + " true");
		again.contacts.getUserBlockList();
		again.await("getUserBlockListOk [" + a + "]");
		// Once blocked, a text to bob yields both a quota failure and a blacklist report at alice.
		alice.call("text", b, "在吗");
		alice.await("onSendMessageFailedOverQuota 在吗");
		alice.await("onSendMessageToBlackFriend 在吗");
	}

	@Test
	public void imagesArriveInPackages() throws Exception {
		Phone a = phone();
		long b = next++;
		Remote bob = other(b);
		// 10,000 bytes of digits; the send side must report a package with 2, and the receiving
		// Phone fetches thumb and packages itself, recording one "image" line with the joined
		// text.
		String data = String.join("", Collections.nCopies(1000, "0123456789"));
		a.image(b, "照片", data.getBytes());
		a.await("onSendIndexOK 照片");
		a.await("onSendPackageOK 照片 2");
		bob.await("onImageReceived 照片");
		bob.await("onThumbReceived 照片 thumb");
		bob.await("image 照片 " + data);

		ClientImage card = ClientImage.createImage4Send(b, (Event4SendImage) a.listener);
		card.setImage("刮刮卡".getBytes());
		// 9 is the image's byte length in UTF-8, three characters of three bytes, just as
		// Phone.image passes data.length to sendIndex; only package 0 is sent.
		card.sendScratchCardIndex(9);
		card.sendThumb("t".getBytes());
		card.sendPackage(0);
		bob.await("onScratchCardImageReceived");
		// The empty field is the message text, which this image never set.
		bob.await("image  刮刮卡");
	}

	@Test
	public void voiceArrivesInClips() throws Exception {
		Phone a = phone();
		long b = next++;
		Remote bob = other(b);
		// Phone.voice sends start, each clip and end; the receiving Phone registers the session
		// itself, and clips arrive numbered from 0.
		a.voice(b, "c1", "c2");
		a.await("onSendStartOk");
		a.await("onSendEndOk");
		bob.await("onVoiceReceived");
		bob.await("onRegSessionOk");
		bob.await("onReceiveClip 0 c1");
		bob.await("onReceiveClip 1 c2");
		bob.await("onReceiveEnd");
	}

	@Test
	public void groupManagementAndNotices() throws Exception {
		Phone a = phone();
		long b = next++;
		Remote bob = other(b);
		CinGroup g = a.group(0);
		g.setGroupTopic("家人");
		g.createGroup();
		a.await("OnGroupCreated");
		long gid = g.getPeerId();
		assertTrue(CinHelper.isGroupId(gid));
		// The group was filed under 0 before creation; it is filed again under its server id
		// because the group dialog manager looks groups up only in this map.
		a.groups.put(gid, g);
		g.inviteBuddy(List.of(b));
		a.await("OnInviteBuddyOK " + gid + " [" + b + "] " + a.id);
		// bob's Phone has already filed his CinGroup in onGroupJoinned; 100 is the member limit it
		// records.
		bob.await("onGroupJoinned " + gid + " 家人 100");
		// bob's group lives in bob's loader, so it is wrapped and driven by name; initializeGroup
		// gets that same group as argument.
		Remote bg = new Remote(bob.call("group", gid));
		bg.call("initializeGroup", bg.target);
		// Members render as id/type: a with 1 and b with 0.
		bob.await("OnInitializeOK " + gid + " [" + a.id + "/1, " + b + "/0]");

		bg.call("updateGroupTopic", "新家");
		bob.await("OnGroupTopicUpdateOK");
		// a learns of the rename with the group id and the renamer b.
		a.await("OnGroupNameUpdated " + gid + " " + b);
		g.uploadGroupPortrait("PIC".getBytes());
		a.await("OnUploadGroupPortraitOK");
		// Passes back the portrait the group holds after the upload.
		g.updateGroupPortrait(g.getGroupPortrait());
		a.await("OnGroupPortraitUpdateOK");
		bg.call("takeGroupPortrait");
		bob.await("OnTakeGroupPortraitOK " + gid + " PIC");
		g.getGroupBasicInfo();
		a.await("OnGetGroupBasicInfoOk " + gid + " 新家");

		g.kickBuddyOut(List.of(b));
		a.await("OnKickBuddyOutOK");
		bob.await("OnGroupMemberLeaved " + gid + " [" + b + "] " + a.id);
		// The kicked member rejoins by id; a neighbouring id then fails with -124.
		bg.call("jionGroup", gid);
		bob.await("OnJionGroupOk");
		a.await("OnGroupMemberUpdated " + gid + " [" + b + "/0] " + b);
		bg.call("jionGroup", gid + 1);
		bob.await("OnJionGroupFailed " + gid + " -124");
		// Dissolving reports the same callback name on both sides.
		g.DissolutionGroup();
		a.await("onDissolutionGroupOK");
		bob.await("onDissolutionGroupOK");
	}

	@Test
	public void groupMessagesReachTheOtherMembers() throws Exception {
		Phone a = phone();
		long b = next++;
		Remote bob = other(b);
		CinGroup g = a.group(0);
		g.createGroup();
		a.await("OnGroupCreated");
		a.groups.put(g.getPeerId(), g);
		g.inviteBuddy(List.of(b));
		// Prefix match only: the rest of the join line is not checked here.
		bob.await("onGroupJoinned " + g.getPeerId());
		a.text(g.getPeerId(), "大家好");
		// The trailing [] is the second listener argument rendered as an empty list.
		bob.await("onMessageReceived 大家好 []");
		bob.call("text", g.getPeerId(), "收到");
		a.await("onMessageReceived 收到 []");
		a.image(g.getPeerId(), "合影", "pixels".getBytes());
		bob.await("image 合影 pixels");
		a.voice(g.getPeerId(), "v");
		bob.await("onReceiveClip 0 v");
	}

	@Test
	public void friendsRequestAgreeListRemarkDelete() throws Exception {
		Phone a = phone();
		long b = next++;
		Remote bob = other(b);
		// Phone.friend sends type 1, its fixed verify message and 7; bob's line shows the sender
		// as a.id/1 followed by those two.
		a.friend(b, false);
		a.await("addFriendOK");
		bob.await("notifyAddFriend " + a.id + "/1 你好 7");
		bob.call("friend", a.id, true);
		bob.await("agreeAddFriendOK " + a.id + "/1");
		a.await("notifyAgreeAddFriend " + b + "/1");
		a.contacts.getFriendList(0);
		a.await("getFriendListOK [" + b + "/1]");
		FriendBodyInfo f = new FriendBodyInfo();
		f.setUserId(b);
		f.setLocalname("老王");
		a.contacts.remarkFriend(f);
		a.await("remarkFriendOK " + b + "/-1 老王");
		a.contacts.deleteFriend(f);
		a.await("deleteFriendOK " + b);
		bob.await("notifyDeleteFriend " + a.id);
		// Adding oneself as a friend is refused with -127.
		a.friend(a.id, false);
		a.await("addFriendFailed -127");
	}

	@Test
	public void publicAccountsFollowSearchCardPortraitAndRobotAnswers() throws Exception {
		Phone a = phone();
		FriendBodyInfo follow = new FriendBodyInfo();
		follow.setUserId(90000000L);
		follow.setFriendTypeInfo(8);
		follow.setVerifyMsg("关注");
		// Type 8 follows a public account; no other side has to agree, and the agreement notice
		// comes back to a.
		a.contacts.addFriend(follow, 1);
		a.await("notifyAgreeAddFriend 90000000/8");
		a.accounts.searchPublicAccount("客服");
		a.await("onSearchPublicAccountOK [90000000:在线客服]");
		// The card request's state argument "s" is echoed at the end of the OK line, after version
		// 1.
		a.accounts.takePublicAccountCard(90000002L, -1, "s");
		a.await("onTakePublicAccountCardOK 1 90000002:银行服务 s");
		// The card of 90000001 is not served.
		a.accounts.takePublicAccountCard(90000001L, -1);
		a.await("onTakePublicAccountCardFailed 90000001");
		TakePortrait portrait = new TakePortrait();
		portrait.setEvent((Event4TakePortrait) a.listener);
		portrait.takePortrait(90000000L);
		// PNG data rendered as text holds the letters PNG of the file signature.
		assertTrue(a.await("onTakePortraitOK 90000000 90000000 ").contains("PNG"));

		// The answer must carry the aiservice type and the expected reply text within its JSON.
		ask(a, 90000000L, "{\"msgtype\":\"publictext\",\"publictext\":{\"text\":\"怎么转账汇款\"}}");
		String answer = a.await("onICBCMessageReceived");
		assertTrue(answer, answer.contains("\"aiservice\"") && answer.contains("在“转账汇款”中选择收款人"));
		ask(a, 90000000L, "{\"msgtype\":\"event\",\"event\":{\"type\":\"aiservice\",\"eventcode\":\"2\"}}");
		assertTrue(a.await("onICBCMessageReceived").contains("忘记密码"));
		ask(a, 90000002L, "{\"msgtype\":\"publictext\",\"publictext\":{\"text\":\"信用卡怎么还款\"}}");
		answer = a.await("onICBCMessageReceived");
		// The second account's answer must contain both given strings and not the third.
		assertTrue(answer, answer.contains("icbcnotice") && answer.contains("信用卡还款") && !answer.contains("理财"));
	}

	static void ask(Phone a, long account, String json) {
		// Sends the JSON through sendICBCMessage with no title, in a's dialog with the account.
		a.dialog(account).createMessage("", (Event4Message) a.listener).sendICBCMessage(account, null, json.getBytes());
	}

	@Test
	public void phoneBookUploadMatchesAndLaterJoinsAreNoticed() throws Exception {
		Phone a = phone();
		long b = next++, c = next++;
		server.bindMobile(b, mobile(b));
		// Two type-2 entries by mobile; only b's number is bound, so b comes back as mobile/b/1
		// and c as mobile/0/0.
		List<ContactIMSerciceTypeInfo> book = new ArrayList<ContactIMSerciceTypeInfo>();
		for (long id : new long[] { b, c }) {
			ContactIMSerciceTypeInfo entry = new ContactIMSerciceTypeInfo();
			entry.setType((byte) 2);
			entry.setMobileNo(mobile(id));
			book.add(entry);
		}
		a.contacts.uploadContacts(1, book);
		a.await("onUploadContactsOK [" + mobile(b) + "/" + b + "/1, " + mobile(c) + "/0/0]");
		// Binding c afterwards pushes a notice to a, who uploaded c's number.
		server.bindMobile(c, mobile(c));
		a.await("notifyContactIMServiceOpen " + mobile(c) + "/" + c + "/1");
	}

	@Test
	public void serviceContactsSearchAddSyncRemove() throws Exception {
		Phone a = phone();
		long b = next++;
		Remote bob = other(b);
		server.bindMobile(b, mobile(b));
		a.contacts.searchUrapportContact(mobile(b));
		a.await("searchContactResult true " + b);
		// A buddy built from a message whose headers 64, 65 and 66 hold b's id, mobile and a name.
		CinMessage m = new CinMessage((byte) 1);
		m.addHeader(new CinHeader((byte) 64, b));
		m.addHeader(new CinHeader((byte) 65, mobile(b)));
		m.addHeader(new CinHeader((byte) 66, "小李"));
		UrapportBuddy buddy = new UrapportBuddy(m);
		a.contacts.addFeiliaoContact(true, buddy, 1);
		// 81 is the event byte of the add; the line lists the handler's current buddies.
		a.await("handleOK 81 [" + b + "]");
		bob.await("notifyAddedContactByOthers " + a.id);
		// With 60 entries the test expects a processing report before the OK, both with event 80.
		a.contacts.getFeiliaoContact(Collections.nCopies(60, buddy), 2);
		a.await("processing 80");
		a.await("handleOK 80");
		a.contacts.removeFeiliaoContact(List.of(b));
		// The flag in removeContactOK tells a single removal (false) from a clear-all (true).
		a.await("removeContactOK false");
		a.contacts.clearFeiliaoContact();
		a.await("removeContactOK true");
	}

	@Test
	public void noticesAndOffersFromTheServer() throws Exception {
		Phone a = phone();
		// Each push is a raw request built by request(); the expected line follows the matching
		// callback in Phone.
		CinRequest system = request(10, 1, 1, 90000002L, 23, "系统维护");
		system.addBody("今晚".getBytes());
		server.push(a.id, system);
		a.await("systemNotify 90000002 系统维护 今晚");
		// Two bodies arrive as the list [t, p] after the sender id.
		CinRequest bank = request(10, 0xFF, 1, 90000002L);
		bank.addBody("t".getBytes());
		bank.addBody("p".getBytes());
		server.push(a.id, bank);
		a.await("notifyICBCMessage 90000002:[t, p]");
		CinRequest robots = request(51, 2);
		// The robot list travels as the bytes of a nested request, whose headers 1 and 2 come back
		// as id 7 and name.
		robots.addBody(request(1, 0, 1, 7, 2, "天气").toBytes());
		server.push(a.id, robots);
		a.await("dpNotifyRobotInfos [7:天气]");
		CinRequest file = request(22, 1, 1, 1500000001L, 23, "a.mp4", 21, 100, 19, 10, 10, 1);
		// Header 18 holds a fresh id from CinHelper.getUUID.
		file.addHeader(new CinHeader((byte) 18, CinHelper.getUUID()));
		server.push(a.id, file);
		a.await("onVideoFileReceived");
		CinRequest rich = request(2, 0, 1, 1500000001L, 10, 5);
		// The empty first body gives the double space before the rich text.
		rich.addBody("".getBytes());
		rich.addBody("<b>粗体</b>".getBytes());
		server.push(a.id, rich);
		a.await("onRichTextMessageReceived  <b>粗体</b>");
	}

	@Test
	public void ownCardIsStoredAndServed() throws Exception {
		Phone a = phone();
		VisitingCard card = new VisitingCard();
		card.setName("张三");
		card.setProvince("北京");
		new UpdateSelfCard((Event4UpdateSelfCard) a.listener).update(card);
		a.await("updateSelfCardOK");
		// The stored card is read back through a raw transaction, not a listener: the response
		// lands in a queue and its body is parsed into a card.
		LinkedBlockingQueue<CinTransaction> got = new LinkedBlockingQueue<CinTransaction>();
		a.client.createTransaction(request(15, 1, 2, a.id), new CinTransactionEvent() {
			public void onResponseReceived(CinTransaction t) {
				got.add(t);
			}

			public void onSendFailed(CinTransaction t) {
			}

			public void onTimeout(CinTransaction t) {
			}
		}).sendRequest();
		// poll waits at most 10 s and yields null on timeout, which makes this line throw.
		VisitingCard back = new VisitingCard(CinMessageReader.parse(got.poll(10, TimeUnit.SECONDS).response().getBody().getValue()));
		assertEquals("张三", back.getName());
		assertEquals("北京", back.getProvince());
		TakePortrait portrait = new TakePortrait();
		portrait.setEvent((Event4TakePortrait) a.listener);
		portrait.takePortrait(a.id);
		// a has uploaded no portrait in this test, and the request fails.
		a.await("onTakePortraitFailed " + a.id);
	}

	@Test
	public void locationShareShakeAndMatch() throws Exception {
		Phone a = phone();
		long b = next++;
		Remote bob = other(b);
		// lbs takes latitude first: a stands at 39908000, 116397000 in millionths of a degree.
		CinLBS lbs = a.lbs(39908000L, 116397000L);
		lbs.shareLocationViaGPS();
		a.await("lbsHandleOK 4");
		// bob stands 1000 millionths, 0.001 degree, further north; at about 111 km per degree of
		// latitude that is about 111 m, hence @111.
		new Remote(bob.call("lbs", 39909000L, 116397000L)).call("shakeShakeViaGPS");
		bob.await("shakeShakeOK [" + a.id + "@111, null, null, null]");
		lbs.getMatchResult();
		a.await("getMatchResultOK true [" + b + "@111]");
		lbs.cancelLocation();
		a.await("lbsHandleOK 3");
	}

	@Test
	public void notesAreSentPickedAndCounted() throws Exception {
		Phone a = phone();
		long b = next++;
		Remote bob = other(b);
		a.notes.sendNote("瓶中信");
		// Event 1 is the send; for events other than 2 the line shows the quota left, 4.
		a.await("noteHandleOK 1 4");
		bob.field("notes").call("pickNote");
		bob.await("noteHandleOK 2 瓶中信");
		bob.field("notes").call("pickNote");
		// With the single note taken, a second pick fails with -124 and the server's text.
		bob.await("noteHandleFailed 2 -124 暂时没有漂流瓶");
		a.notes.getNoteQuota();
		// Event 6 reports the quota, still 4 after bob's pick.
		a.await("noteHandleOK 6 4");
	}

	@Test
	public void pictureCodeIsCheckedAgainstTheOneGiven() throws Exception {
		Phone a = phone();
		a.codes.getPickCode();
		assertTrue(a.await("getCodeOK").contains("PNG"));
		a.codes.checkPicCode("wrong");
		a.await("checkFailed 验证码错误");
		// server.picCode gives the code issued to a, which must pass the check.
		a.codes.checkPicCode(server.picCode(a.id));
		a.await("checkOk");
	}
}
