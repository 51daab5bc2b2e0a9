/*
 * Holds one conversation's loaded messages plus its counters and times, with ChatStore handling
 * paging and persistence. getMessages calls loadHistory on first use to fetch the newest page, and
 * loadMoreMessages then moves pageIndex backwards and puts older pages in front. Each loaded
 * message passes through prepareReceived, which rebuilds image or voice transfer objects.
 * sendMessage marks a message as sending, saves it and starts the client transfer for its type,
 * while addMessage, removeMessage and notifyMessage keep messageCount and sentCount in step with
 * the store. The session type (1 dialog, 2 group, 3 AI chat) decides which subclass casts apply.
 */
package com.icbc.im.datastruct;

import android.net.Uri;
import android.os.Build;

import com.dalnetix.cinclient.dialog.ClientImage;
import com.dalnetix.cinclient.dialog.ClientMessage;
import com.dalnetix.cinclient.dialog.ClientVoice;
import com.icbc.im.application.AppContext;
import com.icbc.im.connection.MessageNotifier;
import com.icbc.im.database.ChatStore;
import com.icbc.im.datastruct.message.BaseMessage;
import com.icbc.im.datastruct.message.CardMessage;
import com.icbc.im.datastruct.message.ExtraMessage;
import com.icbc.im.datastruct.message.ImageMessage;
import com.icbc.im.datastruct.message.QuestionOption;
import com.icbc.im.datastruct.message.SentQuestionMessage;
import com.icbc.im.datastruct.message.TextMessage;
import com.icbc.im.datastruct.message.VoiceMessage;
import com.icbc.im.utils.common.ChatCacheUtil;
import com.icbc.im.utils.image.BitmapUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 聊天会话类
 */
public abstract class ChatSession {

	/**
	 * Loaded window of the stored messages, starting at store offset pageIndex, with older pages
	 * inserted at the front.
	 */
	private ArrayList<BaseMessage> messages;

	private String title;
	private String name;

	/**
	 * Stays 0 until setChatId is called.
	 */
	private long chatId = 0;
	/**
	 * Incremented by notifyMessage, reset by clear, returned by getUnreadCount, and used by
	 * loadHistory as a lower bound on the page size.
	 */
	private int sentCount;

	private int type;
	/**
	 * Total stored messages: loadHistory sets it from the store, and addMessage (with save) and
	 * removeMessage adjust it. refreshAll uses it as the page length.
	 */
	private int messageCount;
	protected int unreadCount;
	private long lastReadTime;

	private long startTime;
	private long lastTime;
	// 最近一条消息时间
	private long lastMsgTime;
	private byte[] payload;
	private long seq;
	private long lastSeq;
	/**
	 * Store offset of the oldest loaded message; loadHistory sets it and loadMoreMessages lowers
	 * it by up to 10.
	 */
	private int pageIndex = 0;

	protected ChatSession() {
		messages = new ArrayList<BaseMessage>();
	}

	// 转义 json 字符串值中的特殊字符
	private static String escapeJson(String value) {
		// JSONObject.quote escapes the text and wraps it in quotes, and the substring removes
		// those two quotes so the caller can insert the result between its own. For example a"b
		// becomes a\"b, and null becomes the text null.
		String quoted = JSONObject.quote(String.valueOf(value));
		return quoted.substring(1, quoted.length() - 1);
	}

	private void releaseResource(BaseMessage message) {
		// Only type 2 (cache keyed by image path) and type 3 (keyed by message id) have cached
		// files to delete; the casts rely on getType matching the subclass.
		switch (message.getType()) {
			case 2:
				ImageMessage im = (ImageMessage) message;
				ChatCacheUtil.deleteCache(im.getImagePath());
				break;

			case 3:
				VoiceMessage vm = (VoiceMessage) message;
				ChatCacheUtil.deleteCache(vm.getMessageId());
				break;

			default:
				break;
		}
	}

	/**
	 * Reads the argument, not this: dialogs and AI chats give their chat id, groups give their
	 * group id, and any other type gives 0.
	 */
	public long resolveChatId(ChatSession session) {
		int type = session.getType();

		long chatId = 0;
		if (type == 1) {
			ChatDialog chatDialog = (ChatDialog) session;
			chatId = chatDialog.getChatId();
		} else if (type == 2) {
			SessionGroup group = (SessionGroup) session;
			chatId = group.getGroupId();
		} else if (type == 3) {
			AiChat aiChat = (AiChat) session;
			chatId = aiChat.getChatId();
		}
		return chatId;
	}

	public BaseMessage getMessage(int index) {
		// Indexes only the loaded window; an out-of-range index returns null instead of throwing.
		if (index < 0 || index >= this.messages.size()) {
			return null;
		}
		return this.messages.get(index);
	}

	/**
	 * Runs on each message read from the store. With send status 2, image and voice messages get a
	 * new receive-side client object so their transfer can go on. Otherwise a message still at
	 * chat type 1 (sending) is set to 3 and saved.
	 */
	public BaseMessage prepareReceived(BaseMessage message) {
		// 未发送完成的消息需要判断是否要进行初始化
		if (message.getSendStatus() == 2) {

			if (message.getType() == 2) {
				ImageMessage imageMessage = (ImageMessage)message;
				// Images with chat type 9 are skipped. The receive object is keyed by the
				// sent-time value, or by the group id in a group session.
				if (imageMessage.getChatType() != 9) {
					long msgId = imageMessage.getSentTime();
					if (this.type == 2) {
						SessionGroup group = (SessionGroup)this;
						msgId = group.getGroupId();
					}

					ClientImage clientImage = ClientImage.createImage4Receive(msgId, (int) imageMessage.getFileSize(),
							imageMessage.getPackageSize(), imageMessage.getData());
					clientImage.setReceiveEvent(imageMessage);
					imageMessage.setImage(clientImage);
					imageMessage.setPackageTotal(clientImage.getPackageTotalCount());

					// Chat type is reset to 0 and saved, so a later load does not rebuild this
					// image again.
					imageMessage.setChatType(0);

					ChatStore.getInstance().updateMessage(message);
				}

			} else if (message.getType() == 3) {
				VoiceMessage voiceMessage = (VoiceMessage)message;
				if (voiceMessage.getChatType() == 9)
					return message;
				
				if (voiceMessage.getSendStatus() == 2) {
					long msgId = voiceMessage.getSentTime();
					if (this.type == 2) {
						SessionGroup group = (SessionGroup)this;
						msgId = group.getGroupId();
					}
					ClientVoice clientVoice = ClientVoice.createVoice4Receive(msgId, voiceMessage.getData(), voiceMessage.getEndTime(),
							voiceMessage.getDateTime());
					clientVoice.setReceiveEvent(voiceMessage);
					voiceMessage.setVoice(clientVoice);
					// Unlike images, voice messages are also registered as observers with the
					// session manager.
					AppContext.getInstance().getSessionManager().addMessageObserver(voiceMessage);
				}
			}

		} else if (message.getChatType() == 1) {
			// 发送中的消息，将状态改为发送失败
			message.setChatType(3);
			ChatStore.getInstance().updateMessage(message);
		}
		
		return message;
	}

	/**
	 * Scans the loaded window, comparing byte arrays by content; the first match of the given type
	 * is returned, otherwise null. Two null arrays count as equal.
	 */
	public BaseMessage findMessage(byte[] data, int type) {
		for (int i = 0; i < this.messages.size(); i++) {
			BaseMessage message = this.messages.get(i);
			byte[] d = message.getData();
			if (Arrays.equals(d, data)) {
				if (message.getType() == type) {
					return message;
				}
			}
		}
		return null;
	}

	/**
	 * The base version returns null; subclasses override it to build real messages.
	 */
	protected TextMessage createTextMessage(String text) {
		return null;
	}

	public ImageMessage createImageMessage(String path, String name, byte[] data, String url) {
		return null;
	}

	public void loadHistory() {
		// Loads the newest page, of at least 10 messages or sentCount if that is larger. With 25
		// stored and sentCount 3, the page starts at 15 and holds 10 messages; with 6 stored, all
		// 6 load from index 0.
		int defaultCount = Math.max(getSentCount(), 10);
		// The count is refreshed from the store here, replacing any in-memory value.
		this.messageCount = ChatStore.getInstance().countMessages(this);
		int startIndex, messageNumber;
		if (messageCount < defaultCount) {
			startIndex = 0;
			messageNumber = messageCount;
		} else {
			startIndex = messageCount - defaultCount;
			messageNumber = defaultCount;
		}
		this.pageIndex = startIndex;

		List<BaseMessage> messageList = ChatStore.getInstance().listMessagesPage(startIndex,
				messageNumber, this);
		for (BaseMessage message : messageList) {
			message = prepareReceived(message);
			// Added with save false, so the count and store stay as loaded.
			addMessage(message, false);
		}
	}
	
	public void setChatId(long id) {
		chatId = id;
	}

	/**
	 * Use true for new messages, which are counted and persisted; use false for messages already
	 * in the store.
	 */
	public void addMessage(BaseMessage message, boolean save) {
		messages.add(message);
		if (save) {
			messageCount++;
			ChatStore.getInstance().saveMessageInSession(this, message);
		}
	}

	public void setPayload(byte[] data) {
		this.payload = data;
	}

	public void refreshAll() {
		// Reads every stored message only to delete its cached image or voice file; the list and
		// store rows stay as they are.
		List<BaseMessage> messageList = ChatStore.getInstance().listMessagesPage(0, messageCount,
				this);
		for (BaseMessage message : messageList) {
			// 消息清理的时候把资源清理了
			releaseResource(message);
		}
	}
	public void setSentCount(int count) {
		sentCount = count;
	}

	public void setStartTime(long time) {
		startTime = time;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The cached file is deleted only after the store call has handled the message.
	 */
	public void removeMessage(BaseMessage message) {
		this.messages.remove(message);
		messageCount--;
		ChatStore.getInstance().saveMessageAndSession(this, message);
		
		releaseResource(message);
	}

	/**
	 * With this class's getUnreadCount, which reads the reset sentCount, the check below passes
	 * and the notification is cleared.
	 */
	public void clear() {
		sentCount = 0;
		ChatStore.getInstance().updateSession(this);
		
		if (getUnreadCount() <= 0) {
			MessageNotifier.getInstance().clearNotification();
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLastTime(long time) {
		lastTime = time;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Chat type 1 marks the message as sending; prepareReceived later turns a message left at 1
	 * into 3. The server time is stamped, the dialog or group listener's onMessageRemoved is
	 * called, the message is saved, and then the transfer starts.
	 */
	public void sendMessage(BaseMessage message) {
		message.setChatType(1);
		message.setServerTime(System.currentTimeMillis());
		
		// Only types 1 and 2 reach a listener here; type 3 skips this step.
		switch (type) {
			case 1: {
				ChatDialog dialog = (ChatDialog)this;
				MessageListener listeners = dialog.getListener();
				if (listeners != null) {
					listeners.onMessageRemoved(message);
				}
				break;
			}
			case 2: {
				SessionGroup group = (SessionGroup)this;
				MessageListener listeners = group.getListener();
				if (listeners != null) {
					listeners.onMessageRemoved(message);
				}
				break;
			}
		}

		ChatStore.getInstance().updateMessage(message);

		switch (message.getType()) {
			case 1: {
				TextMessage textMessage = (TextMessage)message;
				ClientMessage clientMessage = textMessage.getMessage();
				// Each client object is created once and kept on the message, so a resend reuses
				// it.
				if (clientMessage == null) {
					clientMessage = ClientMessage.createClientMessage(
							textMessage.getSentTime(), textMessage.getExtraInfo(), textMessage);

					textMessage.setMessage(clientMessage);
					clientMessage.setMessageId(textMessage.getData());
				}
				clientMessage.send();
				break;
			}
			case 2: {
				ImageMessage imageMessage = (ImageMessage)message;
				ClientImage clientImage = imageMessage.getImage();
				if (clientImage == null) {
					clientImage = ClientImage.createImage4Send(imageMessage.getSentTime(),
							imageMessage);
					imageMessage.setImage(clientImage);
					clientImage.setMessageId(imageMessage.getData());
				}

				long sendingFileSize = imageMessage.getFileSize();
				// Only the first send compresses the cached image into a packet, and the
				// compressed length replaces the file size; later sends keep the stored size.
				if (!imageMessage.hasPackets()) {
					Uri imageUri = Uri.parse(imageMessage.getCachePath());
					byte[] finalImg = BitmapUtils.compress(AppContext.getInstance().getContext(),
							imageUri, 75, 800, 800);
					sendingFileSize = finalImg.length;
					imageMessage.addPacket(finalImg);
					imageMessage.setFileSize(sendingFileSize);
				}

				File thumbnailFile = new File(imageMessage.getCachePath());
				// The size is cast to int, so it has to fit in int range.
				clientImage.sendIndex((int)sendingFileSize);
				break;
			}
			case 3: {
				VoiceMessage voiceMessage = (VoiceMessage)message;
				ClientVoice clientVoice = voiceMessage.getVoice();
				if (clientVoice == null) {
					clientVoice = ClientVoice.createVoice4Send(voiceMessage.getSentTime(),
							voiceMessage.getEndTime(), voiceMessage.getDateTime());
					clientVoice.setSendEvent(voiceMessage);
					voiceMessage.setVoice(clientVoice);
					clientVoice.setMessageId(voiceMessage.getData());
				}
				clientVoice.sendStart();
				break;
			}
			default:
				break;
		}
	}

	public int getLoadedMessageCount() {
		return messages.size();
	}

	public void setLastMsgTime(long last) {
		lastMsgTime = last;
	}

	/**
	 * The incremented count is saved before the notification is posted.
	 */
	public void notifyMessage(BaseMessage message) {
		sentCount++;
		ChatStore.getInstance().updateSession(this);
		// 小米机型上 isDelivered 的消息不通知
		if (!"Xiaomi".equals(Build.BRAND) || !message.isDelivered()) {
			MessageNotifier.getInstance().postNotification(message);
		}
	}

	/**
	 * 返回已加载的聊天消息，尚未加载时先加载历史记录
	 */
	public List<BaseMessage> getMessages() {
		// Returns a copy, so changes to the result do not touch the session's list; if the store
		// is empty, loadHistory runs again on the next call.
		List<BaseMessage> cached = new ArrayList<BaseMessage>();
		if (messages.size() == 0) {
			loadHistory();
		}
		for (int i = 0; i < messages.size(); i++) {
			cached.add(messages.get(i));
		}
		return cached;
	}

	public void setLastReadTime(long time) {
		lastReadTime = time;
	}

	/**
	 * 构建 aiservice 事件的 json
	 */
	public byte[] buildAiServiceJson(BaseMessage baseMessage) {
		// Builds {"msgtype":"event","event":{"type":"aiservice","eventcode":question id...}}. With
		// no options, eventdata is left out; with one it is a single object; with two or more it
		// is an array. Null labels and values become empty strings.
		SentQuestionMessage sentQuestionMessage = (SentQuestionMessage) baseMessage;
		ArrayList<QuestionOption> questionOptions = sentQuestionMessage.getOptions();
		String options = "{\"msgtype\":\"event\","
						+ "\"event\":{" + "\"type\":\"aiservice"
						+ "\",\"eventcode\":\"" + escapeJson(sentQuestionMessage.getQuestionId()) + "\"";
		if (sentQuestionMessage.getOptionCount() > 0) {
			// With one option labelled a and valued b, this yields
			// ,"eventdata":{"msgid":"a","questionid":"b"}.
			options += ",\"eventdata\":" + (sentQuestionMessage.getOptionCount() > 1 ? "[" : "");
			for (int i = 0; i < sentQuestionMessage.getOptionCount(); i++) {
				// The loop is bounded by getOptionCount but reads getOptions, so the count must
				// not exceed the list size.
				QuestionOption questionOption = (QuestionOption) sentQuestionMessage.getOptions().get(i);
				String msgId = questionOption.getLabel() == null ? "" : questionOption.getLabel();
				String questionId = questionOption.getValue() == null ? "" : questionOption.getValue();
				options += "{\"msgid\":\"" + escapeJson(msgId) +
						"\",\"questionid\":\"" + escapeJson(questionId) + "\"},";
			}
			// Drops the comma after the last option object. Several options go in an array.
			options = options.substring(0, options.length() - 1) + (sentQuestionMessage.getOptionCount() > 1 ? "]" : "");
		}
		options += "}}";
		byte[] internetPayload = null;
		// Java always supports UTF-8, so the catch is not expected to run; if it did, null would
		// be returned.
		try {
			internetPayload = options.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return internetPayload;
	}

	public List<BaseMessage> loadMoreMessages() {
		int startIndex;
		boolean hasEnough = pageIndex >= 10;
		if (hasEnough) {
			startIndex = pageIndex - 10;
		} else {
			startIndex = 0;
		}

		int limit = hasEnough ? 10 : pageIndex;
		pageIndex = startIndex;
		List<BaseMessage> messages = ChatStore.getInstance().listMessagesPage(startIndex, limit, this);
		for (int i = messages.size() - 1; i >= 0; i--) {
			BaseMessage message = messages.get(i);
			message = prepareReceived(message);

			this.messages.add(0, message);
		}
		return getMessages();
	}

	public void setLastSeq(long last) {
		lastSeq = last;
	}

	/**
	 * 构建 publictext 消息的 json
	 */
	public byte[] buildPublicTextJson(BaseMessage baseMessage) {
		// Card fields map as title to text, url to clienttype, description to clientversion and
		// content2 to ostype, with null fields sent as empty strings.
		CardMessage cardMessage = (CardMessage) baseMessage;
		String questionIds = "{\"msgtype\":\"publictext\","
				+ "\"publictext\":{" + "\"text\":\""
				+ escapeJson(cardMessage.getTitle() == null ? "" : cardMessage.getTitle())
				+ "\",\"clienttype\":\"" + escapeJson(cardMessage.getUrl() == null ? "" : cardMessage.getUrl())
				+ "\",\"clientversion\":\"" + escapeJson(cardMessage.getDescription() == null ? "" : cardMessage.getDescription())
				+ "\",\"ostype\":\"" + escapeJson(cardMessage.getContent2() == null ? "" : cardMessage.getContent2()) + "\"";
		questionIds += "}}";
		byte[] questionIdsPayload = null;
		try {
			questionIdsPayload = questionIds.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return questionIdsPayload;
	}

	public long getChatId() {
		return chatId;
	}

	public void setSeq(long l) {
		seq = l;
	}

	public byte[] buildNotSupportJson(BaseMessage baseMessage) {
		// Only content2 is sent, as notsupport.msgid; unlike the other builders, a null value is
		// passed to escapeJson and appears as the text null.
		ExtraMessage extraMessage = (ExtraMessage) baseMessage;
		String msgId = extraMessage.getContent2();
		String questionIds = "{\"msgtype\":\"notsupport\"," +
				"\"notsupport\":{" + "\"msgid\":\"" + escapeJson(msgId) + "\"";

		questionIds += "}}";
		byte[] questionIdsPayload = null;
		try {
			questionIdsPayload = questionIds.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return questionIdsPayload;
	}

	public byte[] getPayload() {
		return this.payload;
	}

	public String getName() {
		return this.name;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getLastTime() {
		return lastTime;
	}

	public String getTitle() {
		return title;
	}

	public long getLastMsgTime() {
		return lastMsgTime;
	}

	public long getLastReadTime() {
		return lastReadTime;
	}

	public int getSentCount() {
		return sentCount;
	}

	public long getLastSeq() {
		return lastSeq;
	}
	public long getSeq() {
		return seq;
	}

	public int getType() {
		return type;
	}

	public int getMessageCount() {
		return messageCount;
	}

	/** The unread messages are counted in sentCount (see notifyMessage, clear). */
	public int getUnreadCount() {
		return sentCount;
	}
}
