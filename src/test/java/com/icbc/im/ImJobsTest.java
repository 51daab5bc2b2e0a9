package com.icbc.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dalnetix.Phone.Remote;
import com.icbc.im.application.AppContext;
import com.icbc.im.ui.activity.chat.PublicChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import phone.AppRun;
import phone.Phone;

/** The IM jobs, each from the program's start with the stand-in servers; agents are second IM clients. */
@RunWith(FreshStartRunner.class)
public class ImJobsTest {
	static final long ONLINE = 90000000L, BANK = 90000002L;
	Phone phone;
	final List<Remote> agents = new ArrayList<Remote>();

	@org.junit.Rule
	public org.junit.rules.TestWatcher screenOnFailure = new org.junit.rules.TestWatcher() {
		@Override
		protected void failed(Throwable e, org.junit.runner.Description d) {
			if (phone != null)
				System.out.println(d.getMethodName() + " failed on:\n" + phone.screen());
		}
	};

	@After
	public void hangUp() throws Exception {
		for (Remote r : agents)
			r.call("disconnect");
	}

	/** The app from its start on the main screen, its IM user online. */
	Phone online() throws Exception {
		phone = AppRun.toMain();
		assertTrue("IM online", waitUntil(() -> AppContext.connectionStatus.getState() == 2, 30000));
		return phone;
	}

	long me() {
		return AppContext.getInstance().getUserSettings().userId;
	}

	/** A second IM client logged on as this id (a service agent of a public account, another user). */
	Remote agent(long id) throws Exception {
		Remote r = com.dalnetix.Phone.other(8090, id);
		agents.add(r);
		return r;
	}

	boolean waitUntil(java.util.function.BooleanSupplier done, long ms) {
		for (long t = 0; t < ms && !done.getAsBoolean(); t += 200)
			phone.waitMs(200);
		return done.getAsBoolean();
	}

	/** The texts of the chat's rows, as its list adapter shows them. */
	String chat() {
		StringBuilder sb = new StringBuilder();
		android.widget.ListAdapter a = ((android.widget.ListView) phone.need("list")).getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			android.view.View row = a.getView(i, null, null);
			if (row.findViewById(com.icbc.directbank.R.id.im_text) != null)
				sb.append(row.findViewById(com.icbc.directbank.R.id.im_image).getVisibility() == android.view.View.VISIBLE ? "<图>"
						: ((android.widget.TextView) row.findViewById(com.icbc.directbank.R.id.im_text)).getText()).append('\n');
		}
		return sb.toString();
	}

	/** At start the plugin binds, gets an IM account (I0041) and logs on; then the accounts' cards and portraits and the server config come. */
	@Test
	public void logsOnAtStart() throws Exception {
		online();
		assertTrue(me() > 1000000000L);
		assertEquals("127.0.0.1:8090", AppContext.getInstance().getUserSettings().navHost + ":" + AppContext.getInstance().getUserSettings().navPort);
		assertEquals(me(), com.icbc.im.connection.IMManager.getInstance().getUserId());
		com.icbc.im.connection.PublicAccountCardManager cards = AppContext.getInstance().getPublicAccountManager();
		assertTrue(waitUntil(() -> cards.getPublicAccountCard(BANK) != null, 5000));
		assertTrue(waitUntil(() -> new java.io.File(cards.getPublicAccountCard(BANK).getPortraitPath(BANK, true)).exists(), 5000));
		assertEquals("银行服务", cards.getPublicAccountCard(BANK).getName());
		assertEquals("http://127.0.0.1:18080/download/ICBCIM.apk", com.icbc.im.connection.PreferenceHelper.getValue("VERSIONSETTING", "IMAndroidUrl"));
	}

	/** The user logs on elsewhere only with the password the bank issued; the connection so dropped is retried and logged on again. */
	@Test
	public void reconnectsAfterDrop() throws Exception {
		online();
		Remote wrong = com.dalnetix.Phone.other(8090, me(), "secret".getBytes());
		agents.add(wrong);
		wrong.await("onLogonFailed ResponseNotOk");
		Remote same = com.dalnetix.Phone.other(8090, me(), com.icbc.im.utils.codec.ByteEncoder.decode(AppContext.getInstance().getUserSettings().passwordHash));
		agents.add(same);
		same.await("onLogonOK");
		assertTrue(waitUntil(() -> AppContext.connectionStatus.getState() != 2, 5000));
		assertTrue(waitUntil(() -> AppContext.connectionStatus.getState() == 2, 20000));
	}

	/** A service agent's message raises a notification (and is counted); its tap opens the chat, which shows it and sends the read receipt. */
	@Test
	public void agentMessageNotifiesAndOpensChat() throws Exception {
		online();
		Remote service = agent(ONLINE);
		service.call("text", me(), "您好，我是客服小李");
		assertTrue(waitUntil(() -> !phone.notifications().isEmpty(), 5000));
		assertEquals("在线客服:您好，我是客服小李", shadowOf(phone.notifications().get(0)).getContentText());
		assertEquals(1, phone.app.getSharedPreferences("im_data_flow", 0).getLong("received_text", 0));
		phone.tap(0);
		assertTrue(phone.top() instanceof PublicChatActivity);
		assertEquals("在线客服", ((android.widget.TextView) phone.need("title")).getText().toString());
		assertNotNull(phone.need("您好，我是客服小李"));
		assertEquals("onReadReplyReceived " + me(), service.await("onReadReplyReceived"));
	}

	/** A bank notice sent while the user is on the main screen is notified with its text. */
	@Test
	public void bankNoticeNotifiesItsText() throws Exception {
		online();
		agent(BANK).call("icbc", me(), "{\"msgtype\":\"icbcnotice\",\"message\":{\"busstype\":\"faq\",\"isguide\":\"0\",\"content\":\"您的账户有一笔入账\",\"menuInfo\":[]}}");
		assertTrue(waitUntil(() -> !phone.notifications().isEmpty(), 5000));
		assertEquals("银行服务:您的账户有一笔入账", shadowOf(phone.notifications().get(0)).getContentText());
	}

	/** The messages menu opens the bank messenger, its welcome shows and a question gets a notice with service links. */
	@Test
	public void bankMessengerWelcomesAndAnswers() throws Exception {
		online();
		phone.click("消息");
		assertTrue(phone.waitFor("账户、转账、理财等服务入口", 5000));
		phone.click("键盘");
		phone.type("im_input", "信用卡怎么还款");
		phone.click("im_send");
		assertTrue(phone.waitFor("在“信用卡”中选择“还款”，可从借记卡账户立即还款或设置自动还款。", 5000));
		assertTrue(chat().contains("信用卡怎么还款\n"));
	}

	/** Switches the floating icon on in 客户服务 and goes back to the main screen, where the icon shows. */
	void floatIconOn() throws Exception {
		phone.click("客户服务");
		phone.click("ImFloatWindowFlag");
		phone.back();
		assertTrue(phone.waitFor("float_window_root", 3000));
		phone.waitMs(1000);
	}

	/** The float-icon switch follows the online service on the IM server; off takes the follow flag away. */
	@Test
	public void floatSwitchFollowsOnlineService() throws Exception {
		online();
		floatIconOn();
		assertTrue(waitUntil(() -> AppContext.getInstance().getContactFriendManager().loadFriendFromDb(ONLINE) != null, 5000));
		phone.click("客户服务");
		phone.click("ImFloatWindowFlag");
		assertEquals("false", AppContext.getInstance().getUserSettings().followPublicAccount);
		assertTrue(waitUntil(() -> (AppContext.getInstance().getContactFriendManager().loadFriendFromDb(ONLINE).getFriendTypeInfo() & 8) == 0, 5000));
	}

	/** The floating icon counts a new message of the online service and opens its chat. */
	@Test
	public void floatIconBadgesAndOpensChat() throws Exception {
		online();
		floatIconOn();
		agent(ONLINE).call("text", me(), "今日理财产品已更新");
		assertTrue(phone.waitFor("float_window_tips_num", 5000));
		assertEquals("1", ((android.widget.TextView) phone.need("float_window_tips_num")).getText().toString());
		phone.touch("float_window_root");
		assertTrue(phone.top() instanceof PublicChatActivity);
		assertNotNull(phone.need("今日理财产品已更新"));
	}

	/** A question to the online service gets its AI answer; the feedback is sent and thanked for. */
	@Test
	public void aiAnswerTakesFeedback() throws Exception {
		online();
		floatIconOn();
		phone.touch("float_window_root");
		phone.click("键盘");
		phone.type("im_input", "忘记密码怎么办");
		phone.click("im_send");
		assertTrue(phone.waitFor("在登录页点击“忘记密码”，验证身份后即可重新设置登录密码。", 5000));
		phone.click("满意");
		assertTrue(phone.waitFor("感谢您的评价", 5000));
	}

	/** The online service's menu (I0001) acts by the forward-menu config: an allowed page opens, an entry switched off is refused, a command closes the chat. */
	@Test
	public void footerMenuActs() throws Exception {
		online();
		floatIconOn();
		phone.touch("float_window_root");
		phone.click("常见问题");
		assertTrue(waitUntil(() -> phone.screen().contains("WebView \"http://127.0.0.1:18080/icbc/im/faq.jsp?from=im\""), 5000));
		phone.back();
		phone.click("我的服务");
		phone.click("余额提醒");
		assertEquals("该功能暂不可用", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		phone.click("我的服务");
		phone.click("转账汇款");
		assertTrue(phone.top() instanceof com.icbc.activity.main.MainActivity);
	}

	/** A picture file (PNG, one colour) and its bytes. */
	static byte[] png(java.io.File file) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillRect(0, 0, 64, 48);
		javax.imageio.ImageIO.write(img, "png", file);
		return java.nio.file.Files.readAllBytes(file.toPath());
	}

	/** The bank messenger shows what its agent sends: text, picture (fetched on a tap), voice, articles, link; an unknown kind gets a notice. */
	@Test
	public void showsEveryMessageKind() throws Exception {
		online();
		phone.click("消息");
		Remote bank = agent(BANK);
		bank.call("text", me(), "您的账户有一笔入账");
		bank.call("image", me(), "", png(java.io.File.createTempFile("pic", ".png")));
		bank.call("voice", me(), new String[] { "clip1", "clip2" });
		bank.call("icbc", me(), "{\"msgtype\":\"news\",\"news\":{\"attachid\":\"a1\",\"articles\":[{\"title\":\"理财周报\",\"description\":\"本周市场回顾\",\"url\":\"http://127.0.0.1:18080/icbc/im/faq.jsp\",\"picurl\":\"\",\"attachno\":\"1\"}]}}");
		bank.call("icbc", me(), "{\"msgtype\":\"link\",\"link\":{\"title\":\"积分活动\",\"description\":\"积分兑好礼\",\"url\":\"http://127.0.0.1:18080/icbc/im/faq.jsp\",\"imageurl\":\"\",\"linktype\":\"1\",\"sourceuser\":\"90000002\",\"imagetextattachid\":\"\",\"imagetextattachno\":\"\"}}");
		bank.call("icbc", me(), "{\"msgtype\":\"vote\",\"vote\":{}}");
		assertTrue(waitUntil(() -> chat().contains("收到一条暂不支持的消息"), 10000));
		assertTrue(chat(), chat().contains("您的账户有一笔入账\n<图>\n[语音]\n图文消息\n积分兑好礼\n"));
		phone.scroll("list", 3);
		assertTrue(phone.screen().contains("点击查看原图"));
		phone.click("im_image");
		assertTrue(waitUntil(() -> !phone.screen().contains("点击查看原图"), 10000));
	}

	/** A camera photo, confirmed in the image processor, is compressed and sent to the bank messenger's agent. */
	@Test
	public void sendsCameraPhoto() throws Exception {
		online();
		Remote bank = agent(BANK);
		phone.click("消息");
		phone.click("键盘");
		phone.picture = java.io.File.createTempFile("pic", ".png");
		png(phone.picture);
		phone.click("im_more");
		phone.click("拍照");
		phone.click("confirmButton");
		assertTrue(bank.await("image ").contains("JFIF"));
		assertTrue(chat().endsWith("<图>\n"));
	}

	/** In the bank messenger, the record button pressed with the microphone hearing "sound", until the time shows two seconds. */
	Remote recordTwoSeconds() throws Exception {
		online();
		Remote bank = agent(BANK);
		org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				System.arraycopy("sound".getBytes(), 0, data, offset, 5);
				return 5;
			}
		});
		phone.click("消息");
		phone.click("键盘");
		phone.click("im_more");
		phone.click("按住说话");
		assertTrue(phone.waitFor("00:02", 5000));
		return bank;
	}

	/** A voice is recorded with its time shown; on 松开发送 the agent receives its clips and the chat shows it. */
	@Test
	public void sendsRecordedVoice() throws Exception {
		Remote bank = recordTwoSeconds();
		phone.click("松开发送");
		assertEquals("onReceiveClip 0 sound", bank.await("onReceiveClip"));
		assertEquals("onReceiveClip 1 sound", bank.await("onReceiveClip"));
		bank.await("onReceiveEnd");
		assertTrue(chat().endsWith("[语音]\n"));
	}

	/** At the 60-second limit the recording stops by itself and is sent. */
	@Test
	public void voiceStopsAtTimeLimit() throws Exception {
		Remote bank = recordTwoSeconds();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
		phone.settle();
		bank.await("onReceiveEnd");
		assertNotNull(phone.need("按住说话"));
	}

	/** Back while recording drops the recording: the time goes, the agent gets no voice and the chat keeps none. */
	@Test
	public void cancelledVoiceSendsNothing() throws Exception {
		Remote bank = recordTwoSeconds();
		phone.back();
		assertTrue(phone.top() instanceof com.icbc.activity.main.MainActivity);
		assertTrue(!shadowOf(phone.app).getLatestPopupWindow().isShowing());
		try {
			bank.await("onVoiceReceived");
			throw new AssertionError("a voice was sent");
		} catch (java.lang.reflect.InvocationTargetException e) {
			assertTrue(e.getCause() instanceof AssertionError);
		}
		assertTrue(AppContext.getInstance().getSessionManager().findSingleChat(BANK).getMessages().stream().noneMatch(m -> m.getType() == 3));
	}

	/** A long press offers copy, delete and multi-select; all rows selected and deleted leave the chat and its store empty. */
	@Test
	public void messageMenuCopiesAndDeletes() throws Exception {
		online();
		phone.click("消息");
		agent(BANK).call("text", me(), "验证码123456");
		assertTrue(phone.waitFor("验证码123456", 5000));
		phone.longClick("验证码123456");
		phone.click("复制");
		assertEquals("验证码123456", ((android.content.ClipboardManager) phone.app.getSystemService("clipboard")).getText().toString());
		agent(BANK).call("text", me(), "余额提醒");
		assertTrue(phone.waitFor("余额提醒", 5000));
		phone.longClick("余额提醒");
		phone.click("删除");
		assertTrue(!chat().contains("余额提醒"));
		phone.longClick("验证码123456");
		phone.click("多选");
		phone.click("全选");
		phone.click("删除");
		assertEquals("", chat());
		assertEquals(0, AppContext.getInstance().getSessionManager().findSingleChat(BANK).getMessageCount());
	}

	static String notice(String business, String text) {
		return "{\"msgtype\":\"icbcnotice\",\"message\":{\"busstype\":\"" + business + "\",\"isguide\":\"0\",\"content\":\"" + text + "\",\"menuInfo\":[]}}";
	}

	/** Two notices make the unread count the host asks for; 账户管家 of the bank messenger lists its notices of the account picked in the drop-down. */
	@Test
	public void balanceReminderPicksAccount() throws Exception {
		online();
		Remote bank = agent(BANK);
		bank.call("icbc", me(), notice("尾号3445", "尾号3445账户支出100.00元"));
		bank.call("icbc", me(), notice("尾号5566", "尾号5566账户收入200.00元"));
		assertTrue(waitUntil(() -> com.icbc.im.connection.IMManager.getInstance().getUnreadCount() == 2, 5000));
		phone.click("消息");
		assertTrue(phone.waitFor("尾号5566账户收入200.00元", 5000));
		phone.click("账户管家");
		phone.click("im_account_choose");
		phone.click("尾号5566");
		assertEquals("尾号5566", ((android.widget.TextView) phone.need("im_account_choose")).getText().toString());
		assertTrue(phone.screen().contains("\\n尾号5566账户收入200.00元"));
		assertTrue(!phone.screen().contains("尾号3445账户"));
	}

	/** The customer-manager entry needs a mobile-banking logon: customer number, right to the function, logon, then its page. */
	@Test
	public void wapLogonOpensFunctionPage() throws Exception {
		online();
		floatIconOn();
		phone.touch("float_window_root");
		phone.click("我的服务");
		phone.click("客户经理");
		phone.type("im_login_id", "13800000001");
		phone.type("im_login_password", "abc123");
		phone.click("登录");
		assertTrue(waitUntil(() -> phone.screen().contains("WebView #im_logon_web \"http://127.0.0.1:18080/icbc/im/managerinfo.jsp?a=1\""), 5000));
		assertEquals("020000000001", com.icbc.im.ui.activity.logon.LogonWapActivity.cisno);
	}

	/** What a bank customer's phone posts to the bank's IM servlet. */
	static String bank(String form) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:18080/IMServiceServer/servlet/ThirdPartyServlet").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("Channel=IM&RETUAN_PACKAGE_TYPE=1&" + form).getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Bank SMS kept by the app's earlier version go, once push is bound, into the bank messenger when the bind (I0019) succeeds. */
	@Test
	public void importsBankSmsOnBind() throws Exception {
		new com.icbc.database.BankMessageDao().insertMessage("1", "您尾号3445卡支出100.00元", "0", "20240102100000");
		java.util.HashMap<String, String> push = new java.util.HashMap<String, String>();
		push.put("pushSwitch", "1");
		push.put("pushBindMobile", "13800000011");
		com.icbc.push.androidpn.PushSettings.savePushSettings(push, org.robolectric.RuntimeEnvironment.getApplication());
		online();
		phone.click("消息");
		assertTrue(phone.waitFor("您尾号3445卡支出100.00元", 5000));
		assertTrue(bank("fCode=I0018&IMUserId=" + me()).contains("<BindFlag>1</BindFlag>"));
	}

	/** After the bank login the customer's manager is found (I0036); the floating icon then opens the services panel. */
	@Test
	public void managedCustomerGetsServicePanel() throws Exception {
		online();
		AppRun.login(phone, "13800000001", "abc123");
		assertTrue(waitUntil(() -> com.icbc.im.connection.IMManager.getInstance().isManager(), 5000));
		while (!(phone.top() instanceof com.icbc.activity.main.MainActivity))
			phone.back();
		floatIconOn();
		phone.touch("float_window_root");
		phone.click("im_big_bank_service");
		assertEquals("银行服务", ((android.widget.TextView) phone.need("title")).getText().toString());
	}

	/** A number added to the phone book is uploaded and matched to the IM user whose bank bind holds it. */
	@Test
	public void phoneBookMatchesImUser() throws Exception {
		online();
		long other = 1500009001L;
		agent(other);
		bank("fCode=I0019&UUID=" + other + "&Mobile=13900001234&Deviceid=d");
		phone.contact("王五", "139-0000-1234");
		assertTrue(waitUntil(() -> AppContext.getInstance().getPhoneContactStore().findPhoneContact("13900001234") != null, 5000));
		assertEquals(other, AppContext.getInstance().getPhoneContactStore().findPhoneContact("13900001234").getUserId());
	}

	/** Logged on, the user follows the bank messenger (kept as a friend); another user's friend request is kept as a notice. */
	@Test
	public void friendRequestIsKept() throws Exception {
		online();
		assertTrue(waitUntil(() -> AppContext.getInstance().getContactFriendManager().loadFriendFromDb(BANK) != null, 5000));
		long other = 1500009002L;
		agent(other).call("friend", me(), false);
		assertTrue(waitUntil(() -> !AppContext.getInstance().getPhoneContactStore().findPhoneContacts(other).isEmpty(), 5000));
		assertEquals("你好", AppContext.getInstance().getPhoneContactStore().findPhoneContacts(other).get(0).getMessage());
	}

	/** A group the customer manager opens with the user is kept with its members, whose bank card (I0022) is fetched, and its messages. */
	@Test
	public void joinsManagersGroup() throws Exception {
		online();
		Remote manager = agent(1000000900L);
		Remote group = new Remote(manager.call("group", 0L));
		group.call("setGroupTopic", "理财交流群");
		group.call("createGroup");
		manager.await("OnGroupCreated");
		long id = (Long) group.call("getPeerId");
		manager.call("group", id);
		group.call("inviteBuddy", java.util.List.of(me()));
		assertTrue(waitUntil(() -> AppContext.getInstance().getSessionManager().findGroupChat(id) != null, 5000));
		assertTrue(waitUntil(() -> AppContext.getInstance().getContactFriendManager().findUserCard(1000000900L) != null
				&& "李经理".equals(AppContext.getInstance().getContactFriendManager().findUserCard(1000000900L).getCustRealName()), 5000));
		manager.call("text", id, "欢迎加入");
		assertTrue(waitUntil(() -> AppContext.getInstance().getSessionManager().findGroupChat(id).getMessages().stream().anyMatch(m -> "欢迎加入".equals(m.getExtraInfo())), 5000));
	}

	/** A member the manager adds later, whose card is not known yet, is announced in the group by id. */
	@Test
	public void groupAnnouncesNewMember() throws Exception {
		online();
		Remote manager = agent(1000000900L);
		Remote group = new Remote(manager.call("group", 0L));
		group.call("createGroup");
		manager.await("OnGroupCreated");
		long id = (Long) group.call("getPeerId");
		group.call("inviteBuddy", java.util.List.of(me()));
		assertTrue(waitUntil(() -> AppContext.getInstance().getSessionManager().findGroupChat(id) != null, 5000));
		group.call("inviteBuddy", java.util.List.of(1500009003L));
		assertTrue(waitUntil(() -> AppContext.getInstance().getSessionManager().findGroupChat(id).getMessages().stream()
				.anyMatch(m -> String.valueOf(m.getExtraInfo()).contains("userid1500009003")), 5000));
	}
}
