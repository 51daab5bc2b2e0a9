/*
 * Represents a question sent in an AI chat, with type code 9, a message id, a question id and an
 * option list. As an Event4Message it receives send results. sendFailed sets chat type 3 and
 * notifies the AI chat listener without storing anything. sendOK finds the matching
 * QuestionMessage in the peer's dialog, applies the feedback code, stores that message and
 * notifies the listener with it. Both callbacks read the id from the held ClientMessage, so
 * setMessage must be called first, and both need an AiChat context.
 */
package com.icbc.im.datastruct.message;

import android.content.SharedPreferences;

import com.dalnetix.cinclient.dialog.ClientMessage;
import com.dalnetix.cinclient.dialog.Event4Message;
import com.icbc.im.application.AppContext;
import com.icbc.im.datastruct.AiChat;
import com.icbc.im.datastruct.ChatDialog;
import com.icbc.im.datastruct.ChatSession;
import com.icbc.im.setting.DataFlowSetting.MsgType;
import com.icbc.im.database.ChatStore;
import com.icbc.im.utils.DebugLog;
import com.icbc.im.utils.codec.ByteEncoder;

import java.util.ArrayList;

public class SentQuestionMessage extends BaseMessage implements Event4Message
{
    private String msgId;
    private ArrayList<QuestionOption> options = new ArrayList<QuestionOption>();
    private ClientMessage message;
    private String questionId;
    
    public SentQuestionMessage(ChatSession ctx)
    {
        super(ctx);
        setType(9);
    }

    public long getOptionCount()
    {
        return this.options.size();
    }

    public void setMessage(ClientMessage val)
    {
        this.message = val;
    }

    public void setMsgId(String val)
    {
        this.msgId = val;
    }

    /**
     * Replaces the list reference rather than copying it; a null list makes getOptionCount throw.
     */
    public void setOptions(ArrayList<QuestionOption> options)
    {
        this.options = options;
    }

    public ArrayList<QuestionOption> getOptions()
    {
        return this.options;
    }

    public void setQuestionId(String val)
    {
        this.questionId = val;
    }

    public String getQuestionId()
    {
        return this.questionId;
    }

    public void setMobileNo()
    {
    }

    public void sendFailed()
    {
        DebugLog.log("发送消息sendFailed");
        // Unlike BaseMessage.dispatch, this writes nothing to ChatStore; only the listener is
        // told.
        this.setData(message.getMessageId());
        this.setChatType(3);
        AiChat ca = (AiChat)this.getContext();
        if (ca.getListener() != null)
        {
            ca.getListener().onMessageRemoved(this);
        }
    }

    /**
     * Finds the shown QuestionMessage by mobileNo in the peer's dialog and applies the app-wide
     * feedback code to each answer. Codes "0" and "1" are copied as feedback; "2" sets transhuman
     * to "1" and raises tipFlag; anything else changes nothing. A null or non-question result is
     * printed and skips the rest.
     */
    public void sendOK(ClientMessage m, long servertime)
    {
        DebugLog.log("发送消息sendOK");
        // The id comes from the held message, not from m; m is used only for its peer id.
        this.setData(message.getMessageId());
        String mobileNo = AppContext.getInstance().mobileNo;
        String feedback = AppContext.getInstance().feedback;
        try
        {
            ChatDialog chat = AppContext.getInstance().getSessionManager().findSingleChat(m.getPeerId().longValue());
            QuestionMessage item = (QuestionMessage)chat.findMessage(ByteEncoder.decode(mobileNo), 9);
            for (int i = 0; i < item.getAnswerCount(); i++)
            {
                if ("0".equals(feedback))
                {
                    item.getAnswers().get(i).setFeedback("0");
                }
                else if ("1".equals(feedback))
                {
                    item.getAnswers().get(i).setFeedback("1");
                }
                else if ("2".equals(feedback))
                {
                    // SharedPreferences mode 0 is private mode. commit writes synchronously and
                    // runs once per answer, so three answers commit the same flag three times and
                    // zero answers never set it.
                    item.getAnswers().get(i).setTranshuman("1");
                    SharedPreferences pref = AppContext.getInstance().getContext().getSharedPreferences("tipFlagFile", 0);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("tipFlag", true);
                    editor.commit();
                }
            }
            if (servertime > 0L)
            {
                this.setServerTime(servertime);
            }
            // Server time and chat type 2 are set on this message, but the message that is stored
            // and announced is item.
            this.setChatType(2);
            AppContext.getInstance().getSettingsManager().dataFlowSetting.record(MsgType.text, true);
            ChatStore.getInstance().insertMessage(item);
            AiChat ca = (AiChat)this.getContext();
            if (ca.getListener() != null)
            {
                ca.getListener().onMessageRemoved(item);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * These send outcomes leave every field unchanged.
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
