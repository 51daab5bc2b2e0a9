/*
 * Holds one link-style article message (type 7): title, description, URLs, source user, attachment
 * ids and business fields, which BaseMessage serializes under lowercase keys. As an Event4Message
 * it receives send results. sendOK stores the returned message id, the server time and chat type
 * 2, and sendFailed sets chat type 3; both then call dispatch, which updates the store and
 * notifies the session listener. The other three callbacks leave the message unchanged.
 */
package com.icbc.im.datastruct.message;

import com.dalnetix.cinclient.dialog.ClientMessage;
import com.dalnetix.cinclient.dialog.Event4Message;
import com.icbc.im.application.AppContext;
import com.icbc.im.datastruct.ChatSession;
import com.icbc.im.setting.DataFlowSetting.MsgType;
import com.icbc.im.utils.DebugLog;

public class ArticleItem extends BaseMessage implements Event4Message {
    private String title;
    /**
     * sendFailed takes its message id when it is set; sendOK takes the id from its argument.
     */
    private ClientMessage message;
    private String description;
    private String url;
    private String imageUrl;
    private String sourceUser;
    private String imageTextAttachId;
    private String attachNo;
    private String linkType;
    /**
     * serialize writes these defaults when no setter has run, so a fresh item gives businesstype
     * "0" and an empty businessdata instead of leaving the keys out.
     */
    private String businessType = "0";
    private String businessData = "";

    public ArticleItem(ChatSession ctx) {
        super(ctx);
        // The type code must be 7 before serialize or fillFromJson runs, because both choose the
        // ArticleItem cast by this value.
        setType(7); // 在这里先设TYPE为Article
    }

    public String getAttachNo() {
        return attachNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public void setBusinessData(String businessData) {
        this.businessData = businessData;
    }

    public void setSourceUser(String sourceUser) {
        this.sourceUser = sourceUser;
    }

    public void setImageTextAttachId(String imageTextAttachId) {
        this.imageTextAttachId = imageTextAttachId;
    }

    public void setAttachNo(String attachNo) {
        this.attachNo = attachNo;
    }
    
    @Override
    public void setMobileNo() {
    }

    @Override
    public void sendFailed() {
        DebugLog.log("发送文本消息sendFailed");
        // 发送失败，更新数据库，通知UI更新
        // Without a held message the id stays as it is.
        if (message != null) {
            this.setData(message.getMessageId());
        }
        // Chat type 3 is stored before dispatch, so the store update and the listener both see the
        // failed state.
        this.setChatType(3);
        this.dispatch();
    }

    @Override
    public void sendOK(ClientMessage m, long servertime) {
        DebugLog.log("发送链接消息sendOK");
        // 发送成功，更新数据库，通知UI更新
        this.setData(m.getMessageId());
        // A zero or negative server time keeps the value already held.
        if (servertime > 0) {
            this.setServerTime(servertime);
        }
        this.setChatType(2);
        this.dispatch();
        // This runs only after dispatch returns, and records the flow under MsgType.text with
        // true.
        AppContext.getInstance().getSettingsManager().dataFlowSetting.record(MsgType.text, true);
    }

    public String getBusinessData() {
        return businessData;
    }

    public String getSourceUser() {
        return sourceUser;
    }

    public String getImageTextAttachId() {
        return imageTextAttachId;
    }

    /**
     * These three send outcomes change no field and call neither the store nor a listener.
     */
    @Override
    public void onSendMessageToBlackFriend(ClientMessage arg0, long arg1) {

    }

    @Override
    public void onSendMessageFailedNeedPicVerify(ClientMessage arg0) {

    }

    @Override
    public void onSendMessageFailedOverQuota(ClientMessage arg0) {

    }
}
