/*
 * Connects one chat to the messaging client's dialog. It handles the client's dialog events by
 * turning each incoming text, image, voice or JSON extended message into a stored message object,
 * and it builds and sends outgoing text, image, click and not-supported messages. Incoming
 * handlers first drop ids already among the newest ten loaded messages. They then accept a message
 * only for an enterprise chat id, or for a public account loaded from the database whose status is
 * not 1. The shared fields shouldDeliver and noticeFlag decide whether a parsed extended message
 * reaches the listener, and text, click and not-supported sends need setCinDialog to have run
 * first.
 */
package com.icbc.im.datastruct;

import com.dalnetix.cinclient.CinHelper;
import com.dalnetix.cinclient.dialog.CinDialog;
import com.dalnetix.cinclient.dialog.ClientFile;
import com.dalnetix.cinclient.dialog.ClientImage;
import com.dalnetix.cinclient.dialog.ClientMessage;
import com.dalnetix.cinclient.dialog.ClientVoice;
import com.dalnetix.cinclient.dialog.Event4Dialog;
import com.icbc.im.application.AppContext;
import com.icbc.im.config.AppPaths;
import com.icbc.im.connection.ContactFriendManager;
import com.icbc.im.connection.MessageNotifier;
import com.icbc.im.datastruct.message.ArticleItem;
import com.icbc.im.datastruct.message.ArticlesMessage;
import com.icbc.im.datastruct.message.BaseMessage;
import com.icbc.im.datastruct.message.BusinessMessage;
import com.icbc.im.datastruct.message.CardMessage;
import com.icbc.im.datastruct.message.ImageMessage;
import com.icbc.im.datastruct.message.MenuItem2;
import com.icbc.im.datastruct.message.NotSupportMessage;
import com.icbc.im.datastruct.message.NotifyMessage;
import com.icbc.im.datastruct.message.QuestionAnswer;
import com.icbc.im.datastruct.message.QuestionMessage;
import com.icbc.im.datastruct.message.QuestionOption;
import com.icbc.im.datastruct.message.SentQuestionMessage;
import com.icbc.im.datastruct.message.TextMessage;
import com.icbc.im.datastruct.message.VoiceMessage;
import com.icbc.im.setting.DataFlowSetting.MsgType;
import com.icbc.im.database.ChatStore;
import com.icbc.im.utils.DebugLog;
import com.icbc.im.utils.codec.ByteEncoder;
import com.icbc.res.StringIds;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatDialog extends ChatSession implements Event4Dialog {

	/**
	 * Cleared only by the empty-answer AI path and set back to true after each enterprise extended
	 * message, so it holds back one message at a time.
	 */
	private boolean shouldDeliver = true;

	/**
	 * Client dialog used for sends and read replies; getOrCreateDialog replaces it when its peer
	 * id is 0.
	 */
	protected CinDialog cinDialog;

	/**
	 * Receives new and changed messages; every call site checks it for null first.
	 */
	protected MessageListener listener;

	/**
	 * Set to "1" when a notsupport or unknown extended type arrives, and no code here sets it
	 * back, so from then on extended messages are still stored but not passed to the listener.
	 */
	private String noticeFlag = "0";  //0：正常推送消息，1：开启接受非我支持类型的消息，且关闭正常消息的推送

	public ChatDialog() {
		// Type 1 selects the ChatDialog branch in createUnsupportedMessage and handleNotSupported.
		setType(1);
	}

	/**
	 * Builds the AI-service answer message from the "aiservice" object. With a non-empty answers
	 * array every entry becomes a QuestionAnswer and the raw array is kept as text. With an empty
	 * array it adds one placeholder answer, posts the session_failed notice to the session
	 * registered for this chat id and clears shouldDeliver. The message is then returned but not
	 * stored, counted or notified, and onICBCMessageReceived skips the listener and resets the
	 * flag.
	 */
	private QuestionMessage createAiServiceMessage(ClientMessage m, JSONObject json, boolean needNotify) {
		QuestionMessage msg = new QuestionMessage(this);
		msg.setData(m.getMessageId());
		// Incoming messages put the chat id in the timestamp slot and the own user id in the
		// sent-time slot; send status 2 is what hasRecentMessage and markAllRead look for.
		msg.setTimestamp(getChatId());
		msg.setSentTime(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setSendStatus(2);
		msg.setChatType(8);
		msg.setDelivered(m.isOffline());

		try {
			JSONObject obj = json.getJSONObject("aiservice");
			msg.setMsgId(obj.getString("msgid"));
			msg.setQuestionId(obj.getString("questionid"));
			//answers
			if (!obj.isNull("answers")) {
				JSONArray answers = obj.getJSONArray("answers");
				if(answers.length() == 0){
					shouldDeliver = false;
					QuestionAnswer answer = new QuestionAnswer(Objects.requireNonNull(msg));
					answer.setQuestion("未#搜索#到#结果");
					answer.setAnswer("");
					answer.setMatchScore("");
					msg.getAnswers().add(answer);
					JSONArray answerArraya = answers;
					// Index 0 of the empty array is filled with the placeholder before
					// serializing, so the stored answers text holds that entry instead of an empty
					// array.
					answerArraya.put(0, answer);
					msg.setAnswersText(answerArraya.toString());

					long chatId = getChatId();
					// The notice goes to the session registered for this chat id.
					ChatDialog chatSession = AppContext.getInstance().getSessionManager().getSession(chatId);
					String session_failed = AppContext.getInstance().getContext().
							getString(StringIds.session_failed);
					// The notice is added to that session and reported to this dialog's listener.
					chatSession.sendRelayMessage(session_failed,chatSession);
				}else {
					msg.setAnswersText(answers.toString());
					for (int i = 0; i < answers.length(); i++) {
						JSONObject answerObj = (JSONObject) answers.get(i);
						QuestionAnswer answer = new QuestionAnswer(Objects.requireNonNull(msg));
						answer.setQuestion(answerObj.getString("question"));
						answer.setAnswer(answerObj.getString("answer"));
						answer.setMatchScore(answerObj.getString("matchscore"));
						msg.getAnswers().add(answer);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		msg.setServerTime(m.getDateTime());

		if (this.shouldDeliver) {
			addMessage(msg, true);

			notifyMessage(msg);
			AppContext.getInstance().getSessionManager().updateSession(this);

			AppContext.getInstance().getSettingsManager().dataFlowSetting.record(MsgType.text, false);
			MessageNotifier.getInstance().notifyIfNeeded(msg);
		}

		return msg;
	}

	/**
	 * Builds a business notice from the "message" object: busstype goes to content, isguide to
	 * guide and content to extra info. Any missing key stops parsing, but the message is still
	 * stored.
	 */
	private BusinessMessage createBusinessMessage(ClientMessage m, JSONObject json) {
		BusinessMessage msg = new BusinessMessage(this);
		msg.setData(m.getMessageId());
		msg.setTimestamp(getChatId());
		msg.setSentTime(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setSendStatus(2);
		msg.setChatType(8);
		msg.setDelivered(m.isOffline());

		try {
			JSONObject obj = json.getJSONObject("message");
			msg.setContent(obj.getString("busstype"));
			msg.setGuide(obj.getString("isguide"));
			msg.setExtraInfo(obj.getString("content"));
			// 解析menuinfo对象
			if (!obj.isNull("menuInfo")) {
				JSONArray menus = obj.getJSONArray("menuInfo");
				msg.setMenuInfo(menus.toString());
				for (int i = 0; i < menus.length(); i++) {
					JSONObject menuObj = (JSONObject) menus.get(i);

					MenuItem2 item = new MenuItem2(Objects.requireNonNull(msg));
					item.setName(menuObj.getString("menuName"));
					item.setUrl(menuObj.getString("menuUrl"));
					msg.getMenuItems().add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		msg.setServerTime(m.getDateTime());
		// Storing, notifying, refreshing the session, counting traffic and the notifier check run
		// in this order in each incoming creator; the listener call is left to the caller.
		addMessage(msg, true);

		notifyMessage(msg);
		AppContext.getInstance().getSessionManager().updateSession(this);

		AppContext.getInstance().getSettingsManager().dataFlowSetting.record(MsgType.text, false);
		MessageNotifier.getInstance().notifyIfNeeded(msg);

		return msg;
	}



	/**
	 * Builds an incoming image whose packets arrive later from the client image. It starts at
	 * progress 0 of the package total the client reports.
	 */
	private ImageMessage createImageMessage(ClientImage m, int type) {
		ImageMessage msg = new ImageMessage(this);
		msg.setData(m.getMessageId());
		msg.setServerTime(m.getDateTime());
		msg.setTimestamp(getChatId());
		msg.setSentTime(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setExtraInfo(m.getMessage());
		msg.setSendStatus(2);
		msg.setChatType(8);
		msg.setFileSize((long) m.getFilesize());
		msg.setPackageSize(m.getPackageSize());
		msg.setImage(m);
		msg.setProgress(0);
		msg.setCurrentPackage(0);
		msg.setPackageTotal(m.getPackageTotalCount());
		msg.setDelivered(m.isOffline());

		// The file path and cache path are each named from the current time in milliseconds with a
		// .jpg suffix.
		msg.setImagePath(AppContext.getInstance().getContext().getFilesDir().getPath()
				+ "/" + Long.valueOf(System.currentTimeMillis()).toString() + ".jpg");
		msg.setCachePath(AppPaths.IMAGE_DIR + Long.valueOf(System.currentTimeMillis()).toString() + ".jpg");

		// Registering msg as the receive event lets the client image report its data to this
		// message object.
		m.setReceiveEvent(msg);
		m.getThumb();
		addMessage(msg, true);
		notifyMessage(msg);
		AppContext.getInstance().getSessionManager().updateSession(this);

		AppContext.getInstance().getSettingsManager().dataFlowSetting.record(MsgType.image, false);
		MessageNotifier.getInstance().notifyIfNeeded(msg);

		return msg;
	}

	/**
	 * Builds an incoming plain text message; the client message's text becomes the extra info.
	 */
	private TextMessage createTextMessage(ClientMessage m) {
		TextMessage msg = new TextMessage(this);
		msg.setData(m.getMessageId());
		msg.setServerTime(m.getDateTime());
		msg.setTimestamp(getChatId());
		msg.setSentTime(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setExtraInfo(m.getMessage());
		msg.setSendStatus(2);
		msg.setChatType(8);
		msg.setDelivered(m.isOffline());

		addMessage(msg, true);
		notifyMessage(msg);
		AppContext.getInstance().getSessionManager().updateSession(this);

		AppContext.getInstance().getSettingsManager().dataFlowSetting.record(MsgType.text, false);
		MessageNotifier.getInstance().notifyIfNeeded(msg);

		return msg;
	}

	/**
	 * Builds an incoming voice message. The message-id slot holds a local .amr path built from the
	 * current time, and the end-time and date-time slots take the client voice's type and rate.
	 */
	private VoiceMessage createVoiceMessage(ClientVoice m, int type) {
		VoiceMessage msg = new VoiceMessage(this);
		msg.setVoice(m);
		msg.setData(m.getMessageId());
		msg.setServerTime(m.getDateTime());
		msg.setTimestamp(getChatId());
		msg.setSentTime(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setSendStatus(2);
		msg.setChatType(8);
		msg.setMessageId(AppPaths.VOICE_DIR + Long.valueOf(System.currentTimeMillis())
				.toString() + ".amr");
		msg.setEndTime(m.getType());
		msg.setDateTime(m.getRate());
		msg.setNotifyListener(false);
		msg.setDelivered(m.isOffline());

		m.setReceiveEvent(msg);

		msg.registerSession(0L);
		addMessage(msg, true);
		notifyMessage(msg);
		AppContext.getInstance().getSessionManager().updateSession(this);

		AppContext.getInstance().getSettingsManager().dataFlowSetting.record(MsgType.audio, false);
		MessageNotifier.getInstance().notifyIfNeeded(msg);

		return msg;
	}

	//扩展消息-图文
	private ArticlesMessage createNewsMessage(ClientMessage m, JSONObject json) {
		ArticlesMessage msg = new ArticlesMessage(this);
		msg.setData(m.getMessageId());
		msg.setTimestamp(getChatId());
		msg.setSentTime(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setSendStatus(2);
		msg.setChatType(8);
		msg.setDelivered(m.isOffline());


		try {
			// attachid is kept in the title slot and copied into every article.
			JSONObject obj = json.getJSONObject("news");
			msg.setTitle(obj.getString("attachid"));
			JSONArray articles = obj.getJSONArray("articles");
			for (int i = 0; i < articles.length(); i++) {
				JSONObject arObj = (JSONObject) articles.get(i);
				// Each article object gets the attach id and the chat id added before the array is
				// serialized below, so the stored text carries both. For example, chat id 5001 and
				// attachid "a1" give every article imagetextattachid "a1" and sourceuser "5001".
				arObj.put("imagetextattachid", String.valueOf(msg.getTitle()));
				arObj.put("sourceuser", String.valueOf(msg.getTimestamp()));
				ArticleItem item = new ArticleItem(this);
				item.setTitle(arObj.getString("title"));
				item.setDescription(arObj.getString("description"));
				item.setUrl(arObj.getString("url"));
				item.setImageUrl(arObj.getString("picurl"));
				item.setSourceUser(String.valueOf(msg.getTimestamp()));
				item.setImageTextAttachId(String.valueOf(msg.getTitle()));
				item.setAttachNo(arObj.getString("attachno"));
				msg.getArticleList().add(item);
			}
			// A missing key in any article throws before this line, so the articles text is then
			// not set, though items parsed earlier stay in the list.
			msg.setArticles(articles.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		msg.setServerTime(m.getDateTime());
		addMessage(msg, true);

		notifyMessage(msg);
		AppContext.getInstance().getSessionManager().updateSession(this);

		AppContext.getInstance().getSettingsManager().dataFlowSetting.record(MsgType.text, false);
		MessageNotifier.getInstance().notifyIfNeeded(msg);

		return msg;
	}

	//扩展消息-链接
	private ArticleItem createLinkMessage(ClientMessage m, JSONObject json) {
		// Every field of the "link" object is required; the first missing key skips the rest, and
		// the message is still stored with what was read.
		ArticleItem msg = new ArticleItem(this);
		msg.setData(m.getMessageId());
		msg.setTimestamp(getChatId());
		msg.setSentTime(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setSendStatus(2);
		msg.setChatType(8);
		msg.setDelivered(m.isOffline());

		try {
			JSONObject obj = json.getJSONObject("link");
			msg.setTitle(obj.getString("title"));
			msg.setDescription(obj.getString("description"));
			msg.setUrl(obj.getString("url"));
			msg.setImageUrl(obj.getString("imageurl"));
			msg.setLinkType(obj.getString("linktype"));
			msg.setSourceUser(obj.getString("sourceuser"));
			msg.setImageTextAttachId(obj.getString("imagetextattachid"));
			msg.setAttachNo(obj.getString("imagetextattachno"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		msg.setServerTime(m.getDateTime());
		addMessage(msg, true);

		notifyMessage(msg);
		AppContext.getInstance().getSessionManager().updateSession(this);

		AppContext.getInstance().getSettingsManager().dataFlowSetting.record(MsgType.text, false);
		MessageNotifier.getInstance().notifyIfNeeded(msg);

		return msg;

	}


	//无法支持类型的消息
	private NotSupportMessage createUnsupportedMessage(ClientMessage m, JSONObject json, boolean needNotify) {
		// Does not store the message in this session. It keeps the encoded message id as content2
		// and an extra JSON string. For type 1 it posts the session_other notice and answers the
		// peer with sendNotSupportMessage; for type 3 it posts the notice through the registered
		// session cast to AiChat.
		NotSupportMessage msg = new NotSupportMessage(this);
		msg.setData(m.getMessageId());
		msg.setTimestamp(getChatId());
		msg.setSentTime(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setSendStatus(2);
		msg.setChatType(8);
		msg.setDelivered(m.isOffline());

		String raw = ByteEncoder.encode(m.getMessageId());
		msg.setContent2(raw);
		//内容拼接
		String s1 = "{\"msgtype\":\"notsupport\",\"notsupport\":{\"msgid\":";
		String s2 = "\"" + raw + "\"";
		String s4 = "}}";
		// For an encoded id "abc" the result is
		// {"msgtype":"notsupport","notsupport":{"msgid":"abc"}}.
		String extra = s1 + s2 + s4;
		msg.setExtra(extra);
		msg.setServerTime(m.getDateTime());

		int type = getType();
		// Type 1 is what this class's constructor sets; any type other than 1 or 3 posts no
		// notice.
		if (1 == type) {
			long chatId = getChatId();
			ChatDialog chatSession = AppContext.getInstance().getSessionManager().getSession(chatId);
			String session_other = AppContext.getInstance().getContext().
					getString(StringIds.session_other);
			chatSession.sendRelayMessage(session_other, chatSession);
			sendNotSupportMessage(raw);
		} else if (3 == type) {
			long chatId = getChatId();
			AiChat chatSession = (AiChat) AppContext.getInstance().getSessionManager().getSession(chatId);
			String session_other = AppContext.getInstance().getContext().
					getString(StringIds.session_other);
			chatSession.sendRelayMessage(session_other, chatSession);
		}
		return msg;
	}

	/**
	 * Posts only the session_notsp notice. No message object is built, so msg stays null in
	 * onICBCMessageReceived for this type.
	 */
	private void handleNotSupported(ClientMessage m, JSONObject json, boolean needNotify) {
		int type = getType();
		if (1 == type) {
			long chatId = getChatId();
			ChatDialog chatSession = AppContext.getInstance().getSessionManager().getSession(chatId);
			String session_notsp = AppContext.getInstance().getContext().
					getString(StringIds.session_notsp);
			chatSession.sendRelayMessage(session_notsp, chatSession);
		} else if (3 == type) {
			long chatId = getChatId();
			AiChat chatSession = (AiChat) AppContext.getInstance().getSessionManager().getSession(chatId);
			String session_notsp = AppContext.getInstance().getContext().
					getString(StringIds.session_notsp);
			chatSession.sendRelayMessage(session_notsp, chatSession);
		}
	}





	/**
	 * Sends a click or AI-service reply to a question. The encoded data and question id are saved
	 * in the application context before sending. Msg id, question id and options are set only when
	 * ms is "click" or "aiservice". The message gets its id from the client message and is not
	 * added to the session list, only the session is refreshed. A send failure is logged and the
	 * message still returned.
	 */
	public SentQuestionMessage sendClickMessage(String ms,String questionId,ArrayList<QuestionOption> options, byte[] data){
		SentQuestionMessage msg = new SentQuestionMessage(this);
		msg.setServerTime(System.currentTimeMillis());
		msg.getData();
		// Outgoing messages put the own user id in the timestamp slot and the chat id in the
		// sent-time slot, with send status 1 and chat type 1.
		msg.setTimestamp(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setSentTime(getChatId());
		msg.setSendStatus(1);
		msg.setChatType(1);

		AppContext.getInstance().pendingQuestionData = ByteEncoder.encode(data);
		AppContext.getInstance().pendingQuestionId = questionId;


		if ("click".equals(ms)){
			msg.setMsgId(ms);
			msg.setQuestionId(questionId);
			msg.setOptions(options);
		}else if("aiservice".equals(ms)){
			msg.setMsgId(ms);
			msg.setQuestionId(questionId);
			msg.setOptions(options);
		}
		DebugLog.log("sendCorpLinkMessage===", String.valueOf(getChatId()));

		ClientMessage m = getOrCreateDialog().createMessage("",msg);
		msg.setMessage(m);
		msg.setData(m.getMessageId());
		try {
			byte[] json = buildAiServiceJson(msg);
			m.sendICBCMessage(getChatId(), null, json);
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.log("com.icbc", e.getMessage());
		}
		AppContext.getInstance().getSessionManager().updateSession(this);
		return msg;
	}

	/**
	 * Builds, indexes and stores an outgoing image. data must be non-null because its length sets
	 * the file size and the index call. The whole buffer is added as one packet with package total
	 * 0. The client image is created for this chat id and takes messageId as its text, and its id
	 * becomes the message data.
	 */
	@Override
	public ImageMessage createImageMessage(String cachePath,
																	String imagePath, byte[] data,
																	String messageId) {
		ImageMessage msg = new ImageMessage(this);
		msg.setServerTime(System.currentTimeMillis());
		msg.setTimestamp(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setSentTime(getChatId());
		msg.setExtraInfo(messageId);
		msg.setSendStatus(1);
		msg.setChatType(1);
		msg.setFileSize((long) data.length);
		msg.setCachePath(cachePath);
		msg.setImagePath(imagePath);
		msg.addPacket(data);
		msg.setProgress(0);
		msg.setCurrentPackage(0);
		msg.setPackageTotal(0);

		ClientImage image = ClientImage.createImage4Send(getChatId(), msg);
		msg.setImage(image);
		image.setMessage(messageId);
		File file = new File(cachePath);
		image.sendIndex(data.length);
		msg.setData(image.getMessageId());
		addMessage(msg, true);
		AppContext.getInstance().getSessionManager().updateSession(this);
		return msg;
	}

	/**
	 * Posts a local notice (send status 2, chat type 5) into the given session, which may differ
	 * from this one. The message and session refresh go to chatSession, while the timestamp slot
	 * takes this dialog's chat id and the listener called is this dialog's. Nothing is sent to the
	 * peer.
	 */
	public NotifyMessage sendRelayMessage(String text, ChatSession chatSession) {
		NotifyMessage msg = new NotifyMessage(chatSession);
		msg.setServerTime(System.currentTimeMillis());
		msg.setTimestamp(getChatId());
		msg.setSentTime(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setExtraInfo(text);
		msg.setSendStatus(2);
		msg.setChatType(5);

		chatSession.addMessage(msg, true);
		AppContext.getInstance().getSessionManager().updateSession(chatSession);
		if (listener != null) {
			listener.onMessage(msg);
		}
		return msg;
	}

	/**
	 * Creates, sends and stores an outgoing text. For an enterprise chat id the text is wrapped in
	 * a CardMessage whose title is the text; that card is built into JSON and sent through the
	 * client message m, so it shares m's id, and the card itself is not stored. Other chats send m
	 * as plain text. A send exception is printed and the text is still stored.
	 */
	@Override
	public TextMessage createTextMessage(String text) {
		TextMessage msg = new TextMessage(this);
		msg.setServerTime(System.currentTimeMillis());
		msg.setTimestamp(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setSentTime(getChatId());
		msg.setExtraInfo(text);
		msg.setSendStatus(1);
		msg.setChatType(1);

		DebugLog.log("sendTextMessage===", String.valueOf(getChatId()));
		ClientMessage m = getOrCreateDialog().createMessage(text, msg);
		msg.setMessage(m);
		msg.setData(m.getMessageId());

		try {
			if (ContactFriendManager.isEnterpriseUserId(getChatId())) {
				//企业号的文本以card消息发送，由接收方进行解析

				CardMessage msg2 = new CardMessage(this);
				msg2.setServerTime(System.currentTimeMillis());
				msg2.getData();
				msg2.setTimestamp(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
				msg2.setSentTime(getChatId());
				msg2.setSendStatus(1);
				msg2.setChatType(1);
				msg2.setTitle(text);
				msg2.setUrl("1");
				msg2.setDescription("1.0.6");
				msg2.setContent2("1");

				DebugLog.log("sendPublicTextMessage===", String.valueOf(getChatId()));

				ClientMessage n = getOrCreateDialog().createMessage(text, msg2);
				msg2.setMessage(n);
				msg2.setData(m.getMessageId());

				byte[] json = buildPublicTextJson(msg2);
				m.sendICBCMessage(getChatId(), null, json);
			} else {
				m.send();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}

		msg.setData(m.getMessageId());
		addMessage(msg, true);
		AppContext.getInstance().getSessionManager().updateSession(this);
		return msg;
	}

	/**
	 * Shows the welcome text as a notice in a chat that has no messages yet.
	 */
	public void setWelcomeMessage(String text) {
		if (getMessageCount() == 0) {
			sendRelayMessage(text, this);
		}
	}

	public void setCinDialog(CinDialog cinDialog) {
		this.cinDialog = cinDialog;
	}

	public void setListener(MessageListener l) {
		listener = l;
	}

	/**
	 * For a found message whose chat type is not 5, result 1 sets chat type 4; either way the
	 * message is saved and reported through onMessageRemoved. Unknown ids and chat type 5 messages
	 * are ignored.
	 */
	public void receiveMessage(byte[] data, long result) {
		BaseMessage msg = findMessage(data, 1);
		if (msg != null) {
			if (msg.getChatType() != 5) {
				if (1 == result) {
					msg.setChatType(4);
				}
				ChatStore.getInstance().updateMessage(msg);
				if (listener != null) {
					listener.onMessageRemoved(msg);
				}
			}
		}
	}

	/**
	 * Duplicate check run by the text, image, voice and extended-message handlers before they
	 * build anything.
	 */
	protected boolean hasRecentMessage(byte[] msgid) {
		int nCount = 10;
		int nSize = getLoadedMessageCount();
		if (nSize < nCount)
			nCount = nSize;
		// Scans at most the newest 10 messages for an incoming (send status 2) message with the same id.
		// With 25 messages it checks indices 24 to 15, with 4 it checks 3 to 0, and with none it
		// returns false.
		for (int i = nSize - 1; i >= nSize - nCount; i--) {
			BaseMessage msg = getMessage(i);
			if (msg == null)
				continue;
			if (Arrays.equals(msg.getData(), msgid) && msg.getSendStatus() == 2)
				return true;
		}
		return false;
	}

	/**
	 * Does nothing when data matches no message found with kind 1.
	 */
	public void updateMessageStatus(byte[] data) {
		BaseMessage msg = findMessage(data, 1);
		if (msg != null) {
			// When both ids are equal, only the newest matching message with sendStatus 1 is
			// marked 5. Otherwise every type 1 message at chatType 2 or 4 is marked 5, whatever its id.
			if (msg.getTimestamp() == msg.getSentTime()) {
				for (int i = getLoadedMessageCount() - 1; i >= 0; i--) {
					BaseMessage tmpmsg = getMessage(i);
					if (Arrays.equals(tmpmsg.getData(), data) && tmpmsg.getSendStatus() == 1) {
						tmpmsg.setChatType(5);
						ChatStore.getInstance().updateMessage(msg);
						break;
					}
				}
			} else {
				for (int i = getLoadedMessageCount() - 1; i >= 0; i--) {
					BaseMessage tmpmsg = getMessage(i);
					if (tmpmsg == null)
						continue;
					if ((tmpmsg.getType() == 1) && (tmpmsg.getChatType() == 2 || tmpmsg.getChatType() == 4)) {
						tmpmsg.setChatType(5);
						ChatStore.getInstance().updateMessage(tmpmsg);
					}
				}
			}
			// The listener is told once per call, with the found message, whichever branch ran.
			if (listener != null) {
				listener.onMessageRemoved(msg);
			}
		}
	}

	/**
	 * Replies to the peer with a not-supported notice. The localized session_notsp text is the
	 * visible text, and s goes into content2 for the JSON; createUnsupportedMessage passes the
	 * encoded id of the received message. The message is not stored, only the session refreshed,
	 * and a send error is logged.
	 */
	public NotSupportMessage sendNotSupportMessage(String s) {
		String sText = AppContext.getInstance().getContext().
				getString(StringIds.session_notsp);
		NotSupportMessage msg = new NotSupportMessage(this);
		msg.setServerTime(System.currentTimeMillis());
		msg.getData();
		msg.setTimestamp(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setSentTime(getChatId());
		msg.setExtraInfo(sText);
		msg.setSendStatus(1);
		msg.setChatType(1);


		msg.setContent2(s);

		DebugLog.log("sendCorpNotSupportMessage===", String.valueOf(getChatId()));

		ClientMessage m = getOrCreateDialog().createMessage(sText, msg);
		msg.setMessage(m);
		msg.setData(m.getMessageId());

		try {
			byte[] json = buildNotSupportJson(msg);
			m.sendICBCMessage(getChatId(), sText, json);
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.log("com.icbc", e.getMessage());
		}

		AppContext.getInstance().getSessionManager().updateSession(this);
		return msg;
	}

	/**
	 * Adds a local system text (chat type 9) with a fresh UUID as id and 90000002 in the timestamp
	 * slot, taking the user id from user settings rather than the contact card; nothing is sent.
	 */
	public TextMessage sendSystemMessage(String text) {
		TextMessage msg = new TextMessage(this);
		msg.setData(CinHelper.getUUID());
		msg.setServerTime(System.currentTimeMillis());
		msg.setTimestamp(90000002L);
		msg.setSentTime(AppContext.getInstance().getUserSettings().userId);
		msg.setExtraInfo(text);
		msg.setSendStatus(2);
		msg.setChatType(9);
		addMessage(msg, true);
		AppContext.getInstance().getSessionManager().updateSession(this);
		if (listener != null) {
			listener.onMessage(msg);
		}
		return msg;
	}


	/**
	 * Card, emoticon and file events are ignored by this dialog.
	 */
	@Override
	public void onCardMessageReceived(ClientMessage m, long toUserId, String name, String url) {

	}

	@Override
	public void onEmoticonReceived(ClientMessage m, byte[] data) {
	}

	@Override
	public void onFileReceived(ClientFile file) {
	}

	/**
	 * Parses the extended JSON payload. Ids already among the newest loaded messages and null
	 * payloads are dropped. Enterprise chats accept the business notice, news, link, aiservice and
	 * notsupport types. Public accounts whose status is not 1 accept the same minus aiservice,
	 * which there falls to the unsupported path. A notsupport or unknown type sets noticeFlag to
	 * "1", which holds back this and later listener calls.
	 */
	@Override
	public void onICBCMessageReceived(ClientMessage m, String extra, byte[] extraBuff) {
		BaseMessage msg = null;
		if (!hasRecentMessage(m.getMessageId())
				&& extraBuff != null) {
			if (ContactFriendManager.isEnterpriseUserId(getChatId())) {
				try {
					// A payload that is not valid JSON or lacks msgtype leaves msg null; only the
					// stack trace is printed.
					String jsonStr = new String(extraBuff, "UTF-8");
					try {
						JSONObject json = new JSONObject(jsonStr);
						String msgType = json.getString("msgtype");

						if (msgType.equals("icbcnotice")) {
							msg = createBusinessMessage(m, json);
						} else if (msgType.equals("news")) {
							msg = createNewsMessage(m, json);
						} else if (msgType.equals("link")) {
							msg = createLinkMessage(m, json);
						} else if (msgType.equals("aiservice")) {
							msg = createAiServiceMessage(m, json, false);
						} else if (msgType.equals("notsupport")) {
							noticeFlag = "1";
							handleNotSupported(m, json, false);
						} else {
							noticeFlag = "1";
							msg = createUnsupportedMessage(m, json, false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// When parsing throws, msg stays null, and nothing is passed to the listener.
				if (this.shouldDeliver) {
					if (listener != null && msg != null && "0".equals(noticeFlag)) {
						listener.onMessage(msg);
					}
				}
				// Resetting here re-arms delivery after an empty AI answer, so only that one
				// message is held back.
				this.shouldDeliver = true;
			} else {
				// An unknown account or one with status 1 drops the payload without any notice.
				PublicAccount account = AppContext.getInstance().getContactFriendManager().loadFriendFromDb(getChatId());
				if (account != null && account.getStatus() != 1L) {
					try {
						String jsonStr = new String(extraBuff, "UTF-8");
						try {
							JSONObject json = new JSONObject(jsonStr);
							String msgType = json.getString("msgtype");

							if (msgType.equals("icbcnotice")) {
								msg = createBusinessMessage(m, json);
							} else if (msgType.equals("news")) {
								msg = createNewsMessage(m, json);
							} else if (msgType.equals("link")) {
								msg = createLinkMessage(m, json);
							} else if (msgType.equals("notsupport")) {
								noticeFlag = "1";
								handleNotSupported(m, json, false);
							} else {
								noticeFlag = "1";
								msg = createUnsupportedMessage(m, json, false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (listener != null && "0".equals(noticeFlag)) {
						listener.onMessage(msg);
					}
				}
			}
		}
	}

	@Override
	public void onImageReceived(ClientImage image) {
		// Same gate as the text handler: a new id, then an enterprise chat or a public account
		// whose status is not 1.
		if (!hasRecentMessage(image.getMessageId())) {
			if (ContactFriendManager.isEnterpriseUserId(getChatId())) {
				ImageMessage msg = createImageMessage(image, 0);
				if (listener != null) {
					listener.onMessage(msg);
				}
			} else {
				PublicAccount account = AppContext.getInstance().getContactFriendManager().loadFriendFromDb(getChatId());
				if (account != null && account.getStatus() != 1L) {
					ImageMessage msg = createImageMessage(image, 0);
					if (listener != null) {
						listener.onMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * Kiss and location events are ignored.
	 */
	@Override
	public void onKissMessageReceived(ClientMessage m) {
	}

	@Override
	public void onLoactionMessageReceived(ClientMessage m, long latitude, long longitude) {
	}

	@Override
	public void onMessageReceived(ClientMessage m) {
		if (!hasRecentMessage(m.getMessageId())) {
			if (ContactFriendManager.isEnterpriseUserId(getChatId())) {
				TextMessage msg = createTextMessage(m);
				if (listener != null) {
					listener.onMessage(msg);
				}
			} else {
				PublicAccount account = AppContext.getInstance().getContactFriendManager().loadFriendFromDb(getChatId());
				if (account != null && account.getStatus() != 1L) {
					TextMessage msg = createTextMessage(m);
					if (listener != null) {
						listener.onMessage(msg);
					}
				}
			}
			// Runs for every new id, including ones the account check dropped, and only prints the
			// sent count.
			int nc = getSentCount();
			System.out.println("nc=" + nc);
		}
	}

	/**
	 * Multi-part, rich text, scratch card and video events are all ignored, so such content never
	 * reaches the session.
	 */
	@Override
	public void onMultipleMessageReceived(ClientMessage m, ClientFile file) {
	}

	@Override
	public void onMultipleMessageReceived(ClientMessage m, ClientImage image, boolean start) {
	}

	@Override
	public void onMultipleMessageReceived(ClientMessage m, ClientVoice voice) {
	}

	@Override
	public void onMultipleMessageVideoReceived(ClientMessage m, ClientFile file) {
	}

	@Override
	public void onRichTextMessageReceived(ClientMessage m, String text) {
	}

	@Override
	public void onScratchCardImageReceived(ClientImage image) {
	}

	@Override
	public void onVideoFileReceived(ClientFile file) {
	}

	@Override
	public void onVoiceReceived(ClientVoice voice) {
		// Voice follows the same duplicate and account gate as text and image.
		if (!hasRecentMessage(voice.getMessageId())) {
			if (ContactFriendManager.isEnterpriseUserId(getChatId())) {
				VoiceMessage msg = createVoiceMessage(voice, 0);
				if (listener != null) {
					listener.onMessage((BaseMessage) msg);
				}
			} else {
				PublicAccount account = AppContext.getInstance().getContactFriendManager().loadFriendFromDb(getChatId());
				if (account != null && account.getStatus() != 1L) {
					VoiceMessage msg = createVoiceMessage(voice, 0);
					if (listener != null) {
						listener.onMessage((BaseMessage) msg);
					}
				}
			}
		}
	}

	public MessageListener getListener() {
		return listener;
	}

	/**
	 * Runs only when getSentCount is above 0. Each loaded message with send status 2 and a chat
	 * type other than 5 becomes 5, is saved and is acknowledged to the peer with readReply on its
	 * id, so messages already at 5 are not acknowledged twice.
	 */
	public void markAllRead() {
		if (getSentCount() > 0) {
			for (int i = 0; i < getLoadedMessageCount(); i++) {
				BaseMessage msg = getMessage(i);
				if (msg.getSendStatus() == 2) {
					if (msg.getChatType() != 5) {
						msg.setChatType(5);
						ChatStore.getInstance().updateMessage(msg);
						getOrCreateDialog().readReply(msg.getData());
					}
				}
			}
		}
	}

	/**
	 * Returns the dialog set by setCinDialog. When its peer id is 0 it is replaced by a new dialog
	 * for this chat id with this as its event handler. setCinDialog must run first because
	 * cinDialog is read here without a null check.
	 */
	public CinDialog getOrCreateDialog() {
		if (cinDialog.getPeerId() == 0L) {
			cinDialog = new CinDialog(getChatId(), this);
		}
		return cinDialog;
	}

	private final int recentLimit = 10;
}
