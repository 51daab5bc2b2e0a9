/*
 * Holds the state shared by every chat message: local id, id bytes, content, times, chat and send
 * status, type code, retry count, read, visible and delivered flags, and the owning ChatSession.
 * serialize and fillFromJson convert the subtype-specific fields to and from one flat JSON object.
 * They choose the subclass by the type code that each subclass constructor sets (2, 3, 5, 6, 7,
 * 9); any other code gives "{}" and reads nothing. dispatch writes the message through ChatStore
 * and then tells the listener of the owning dialog, group or AI chat, so the context must be set
 * for it to run.
 */
package com.icbc.im.datastruct.message;

import com.icbc.im.datastruct.AiChat;
import com.icbc.im.datastruct.ChatDialog;
import com.icbc.im.datastruct.ChatSession;
import com.icbc.im.datastruct.SessionGroup;
import com.icbc.im.database.ChatStore;
import com.icbc.im.utils.codec.ByteEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【消息基类】
 */
public abstract class BaseMessage {
    private long localId;
    private String extraInfo;
    /**
     * Used as the message id: the send callbacks set it from the client message id, and serialize
     * stores it as ByteEncoder text under mMessageId.
     */
    private byte[] data;
    private String content = "";
    private long sentTime;
    private long serverTime;
    private long timestamp;
    private int chatType;
    private int sendStatus;
    private int type;
    private int retryCount;
    /**
     * read and visible start false, and delivered also starts false by the Java default.
     */
    private boolean read = false;
    private boolean visible = false;
    private boolean delivered;


    /**
     * Only the one-argument constructor sets this. With the no-argument constructor it stays null,
     * and dispatch calls getType on it while the type 6 branch hands it to each new item, so
     * messages built that way must not reach those paths.
     */
    private ChatSession context;

    protected BaseMessage() {
    }

    protected BaseMessage(ChatSession ctx) {
        this.context = ctx;
    }

    /**
     * Works on bm rather than this and casts it to the subclass named by its type code; a code
     * that does not match bm's class throws ClassCastException, which no catch here handles. Each
     * branch has its own catch, so a JSONException keeps the keys already put and still returns
     * the partly filled object.
     */
    public String serialize(BaseMessage bm) {
            
            JSONObject oJ = new JSONObject();
            if (bm.getType() == 2) {
                ImageMessage img = (ImageMessage) bm;
                try {
                    // These key names pair with the keys read in fillFromJson's type 2 branch, and
                    // renaming one side breaks the round trip.
                    oJ.put("mMessageId", ByteEncoder.encode(img.getData()));
                    oJ.put("mThumbPath", img.getImagePath());
                    oJ.put("mImagePath", img.getCachePath());
                    oJ.put("mImageSize", img.getFileSize());
                    oJ.put("mPackageSize", img.getPackageSize());
                    oJ.put("mCurrentPackageIndex", img.getCurrentPackage());
                    oJ.put("mTotalPackageCount", img.getPackageTotal());
                    oJ.put("mProgress", img.getProgress());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (bm.getType() == 3) {
                VoiceMessage voice = (VoiceMessage) bm;
                try {
                    // Each voice key must be read back under the same key in fillFromJson, where
                    // it feeds the setter that matches the getter used here.
                    oJ.put("mMessageId", ByteEncoder.encode(voice.getData()));
                    oJ.put("mVoicePath", voice.getMessageId());
                    oJ.put("mLastClipNum", voice.getSessionId());
                    oJ.put("mTotalTime", voice.getClipCount());
                    oJ.put("mFrameSize", voice.getDateTime());
                    oJ.put("mMode", voice.getEndTime());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (bm.getType() == 5) {
                MenuMessage menu = (MenuMessage) bm;
                try {
                    // menuInfo is written as the stored string, and fillFromJson later parses that
                    // string as a JSON array of menuName/menuUrl objects.
                    oJ.put("isguide", menu.getGuide());
                    oJ.put("menuInfo", menu.getMenuInfo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (bm.getType() == 6) {
                ArticlesMessage article = (ArticlesMessage) bm;
                try {
                    // The articles string is stored as it is; only fillFromJson parses it into the
                    // item list.
                    oJ.put("articles", article.getArticles());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (bm.getType() == 7) {
                ArticleItem item = (ArticleItem) bm;
                try {
                    oJ.put("title",item.getTitle());
                    oJ.put("description", item.getDescription());
                    oJ.put("url", item.getUrl());
                    oJ.put("imageurl", item.getImageUrl());
                    oJ.put("linktype", item.getLinkType());
                    oJ.put("businesstype", item.getBusinessType());
                    oJ.put("businessdata", item.getBusinessData());
                    oJ.put("sourceuser", item.getSourceUser());
                    oJ.put("imagetextattachid", item.getImageTextAttachId());
                    // The attachment number goes under imagetextattachno, the key that the type 7
                    // branch of fillFromJson reads back.
                    oJ.put("imagetextattachno", item.getAttachNo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (bm.getType() == 9) {
                QuestionMessage item = (QuestionMessage) bm;
                try {
                    oJ.put("msgid", item.getMsgId());
                    // The answers list is not consulted, so the output holds answersText as it was
                    // set through setAnswersText.
                    oJ.put("answers", item.getAnswersText());
                    oJ.put("questionid", item.getQuestionId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return oJ.toString();
    }

    public void setSendStatus(int status) {
        sendStatus = status;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    /**
     * Parses json and copies the subtype-specific fields into bm; the outer catch covers text that
     * is not a JSON object and leaves bm unchanged. Fields are set in key order, so a missing key
     * makes getString or getLong throw. The fields before it have already changed, and the fields
     * after it keep their old values.
     */
    public void fillFromJson(BaseMessage bm, String json) {
        try {
            JSONObject oJ = new JSONObject(json);
            if (bm.getType() == 2) {
                ImageMessage img = (ImageMessage) bm;
                try {
                    img.setData(ByteEncoder.decode(oJ.getString("mMessageId")));
                    img.setImagePath(oJ.getString("mThumbPath"));
                    img.setCachePath(oJ.getString("mImagePath"));
                    img.setFileSize(oJ.getLong("mImageSize"));
                    img.setPackageSize(oJ.getInt("mPackageSize"));
                    img.setCurrentPackage(oJ.getInt("mCurrentPackageIndex"));
                    img.setPackageTotal(oJ.getInt("mTotalPackageCount"));
                    img.setProgress(oJ.getInt("mProgress"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (bm.getType() == 3) {
                VoiceMessage voice = (VoiceMessage) bm;
                try {
                    voice.setData(ByteEncoder.decode(oJ.getString("mMessageId")));
                    voice.setMessageId(oJ.getString("mVoicePath"));
                    voice.setSessionId(oJ.getLong("mLastClipNum"));
                    voice.setClipCount(oJ.getInt("mTotalTime"));
                    voice.setDateTime(oJ.getLong("mFrameSize"));
                    voice.setEndTime(oJ.getLong("mMode"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (bm.getType() == 5) {
                MenuMessage menu = (MenuMessage) bm;
                try {
                    menu.setGuide(oJ.getString("isguide"));
                    // A missing or null menuInfo leaves the current menu items as they are.
                    if (!oJ.isNull("menuInfo")) {
                        // The list is cleared only after the array parses, so malformed menuInfo
                        // text keeps the old items; a failure inside the loop leaves the list
                        // partly rebuilt.
                        JSONArray array = new JSONArray(oJ.getString("menuInfo"));
                        menu.getMenuItems().clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject) array.get(i);
                            MenuItem2 item = new MenuItem2(menu);
                            item.setName(object.getString("menuName"));
                            item.setUrl(object.getString("menuUrl"));
                            menu.getMenuItems().add(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (bm.getType() == 6) {
                ArticlesMessage articles = (ArticlesMessage) bm;
                try {
                    // The ordering matches the menu branch: bad array text keeps the old articles,
                    // and otherwise the list is cleared and then refilled one element at a time.
                    JSONArray array = new JSONArray(oJ.getString("articles"));
                    articles.getArticleList().clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        // Each item shares bm's session, so its own dispatch reaches the same
                        // listener. Elements use picurl and attachno where the single-article
                        // branch uses imageurl and imagetextattachno.
                        ArticleItem item = new ArticleItem(bm.getContext());
                        item.setTitle(object.getString("title"));
                        item.setDescription(object.getString("description"));
                        item.setUrl(object.getString("url"));
                        item.setImageUrl(object.getString("picurl"));
                        item.setSourceUser(object.getString("sourceuser"));
                        item.setImageTextAttachId(object.getString("imagetextattachid"));
                        item.setAttachNo(object.getString("attachno"));
                        articles.getArticleList().add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (bm.getType() == 7) {
                ArticleItem item = (ArticleItem) bm;
                try {
                    item.setTitle(oJ.getString("title"));
                    item.setDescription(oJ.getString("description"));
                    item.setUrl(oJ.getString("url"));
                    item.setImageUrl(oJ.getString("imageurl"));
                    item.setLinkType(oJ.getString("linktype"));
                    item.setBusinessType(oJ.getString("businesstype"));
                    item.setBusinessData(oJ.getString("businessdata"));
                    item.setSourceUser(oJ.getString("sourceuser"));
                    item.setImageTextAttachId(oJ.getString("imagetextattachid"));
                    item.setAttachNo(oJ.getString("imagetextattachno"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (bm.getType() == 9) {
                QuestionMessage item = (QuestionMessage) bm;
                try {
                    item.setMsgId(oJ.getString("msgid"));
                    item.setQuestionId(oJ.getString("questionid"));
                    // When answers is absent or null, the existing answer list is kept. Otherwise
                    // every element needs all five keys, even though a new QuestionAnswer defaults
                    // feedback and transhuman to empty strings.
                    if (!oJ.isNull("answers")) {
                        JSONArray array = new JSONArray(oJ.getString("answers"));
                        item.getAnswers().clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject) array.get(i);
                            QuestionAnswer answer = new QuestionAnswer(item);
                            answer.setQuestion(object.getString("question"));
                            answer.setAnswer(object.getString("answer"));
                            answer.setMatchScore(object.getString("matchscore"));
                            answer.setFeedback(object.getString("feedback"));
                            answer.setTranshuman(object.getString("transhuman"));
                            item.getAnswers().add(answer);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
}

    public void setRead(boolean val) {
        read = val;
    }

    public void setData(byte[] val) {
        data = val;
    }

    public void setType(int val) {
        type = val;
    }

    public void setTimestamp(long val) {
        timestamp = val;
    }

    public void setChatType(int val) {
        chatType = val;
    }

    public void setSentTime(long val) {
        sentTime = val;
    }

    public void setDelivered(boolean val) {
        delivered = val;
    }

    public void setRetryCount(int val) {
        retryCount = val;
    }

    public void setServerTime(long val) {
        serverTime = val;
    }

    public void setContent(String val) {
        content = val;
    }

    public void setExtraInfo(String val) {
        extraInfo = val;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Persists first and notifies second, so a listener that reads from ChatStore sees the update.
     * Context type 1 casts to ChatDialog, 2 to SessionGroup and 3 to AiChat; any other type is
     * only stored, and a missing listener is skipped. In every case the listener method called is
     * onMessageRemoved.
     */
    protected void dispatch() {
        ChatStore.getInstance().updateMessage(this);
        if (getContext().getType() == 1) {
            ChatDialog cd = (ChatDialog) this.getContext();
            if (cd.getListener() != null) {
                cd.getListener().onMessageRemoved(this);
            }
        } else if (getContext().getType() == 2) {
            SessionGroup sg = (SessionGroup) this.getContext();
            if (sg.getListener() != null) {
                sg.getListener().onMessageRemoved(this);
            }
        } else if (getContext().getType() == 3) {
            AiChat aiChat = (AiChat) this.getContext();
            if (aiChat.getListener() != null) {
                aiChat.getListener().onMessageRemoved(this);
            }
        }
    }

    // Getters
    public long getLocalId() {
        return this.localId;
    }

    public byte[] getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getSentTime() {
        return sentTime;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    /**
     * Same as serialize(this). The output holds only the subtype fields and none of the common
     * fields such as localId or the timestamps.
     */
    public String toJson() {
        return this.serialize(this);
    }

    public int getChatType() {
        return chatType;
    }

    public long getServerTime() {
        return serverTime;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public ChatSession getContext() {
        return context;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isDelivered() {
        return delivered;
    }

    /**
     * Passes straight to fillFromJson, so message, not this, receives the fields.
     */
    public void fillFromJsonCopy(BaseMessage message, String data) {
        this.fillFromJson(message, data);
        
    }
}
