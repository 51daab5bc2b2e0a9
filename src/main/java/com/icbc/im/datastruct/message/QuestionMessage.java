/*
 * Question message of type 9. It holds a message id, a question id, the raw answers text that
 * serialize stores, and the parsed answer list that fillFromJson fills. buildJson writes the ids
 * and the answer list into its own JSON text and does not use answersText.
 */
package com.icbc.im.datastruct.message;

import com.icbc.im.datastruct.ChatSession;

import java.util.ArrayList;

public class QuestionMessage extends BaseMessage
{
    private String msgId;
    private String questionId;
    private String answersText;
    private ArrayList<QuestionAnswer> answers = new ArrayList<QuestionAnswer>();
    
    public QuestionMessage(ChatSession ctx)
    {
        super(ctx);
        setType(9);
    }

    /**
     * Null fields become empty strings, and values go between quotes with no escaping, so the
     * output parses only if no value holds a quote or backslash. Example: msgId "a", questionId
     * null and no answers give {"msgid":"a","questionid":""}; with one answer, an answers array
     * holding one five-key object is added before the closing brace.
     */
    public String buildJson(){
        String ret = "{";
        ret += "\"msgid\":\"" + (this.getMsgId() == null ? "" : this.getMsgId()) + "\",";
        ret += "\"questionid\":\"" + (this.getQuestionId() == null ? "" : this.getQuestionId()) + "\"";
        if (this.getAnswerCount() > 0)
        {
            ret += ",\"answers\":[";
            QuestionAnswer answer;
            for (int i = 0; i < this.getAnswerCount(); i++) {
                answer = this.getAnswers().get(i);
                ret += "{\"question\":\"" + (answer.getQuestion() == null ? "" : answer.getQuestion()) + "\",\"answer\":\"";
                ret += (answer.getAnswer() == null ? "" : answer.getAnswer()) + "\",\"matchscore\":\"" + (answer.getMatchScore() == null ? "" : answer.getMatchScore()) + "\",\"feedback\":\"";
                ret += (answer.getFeedback() == null ? "" : answer.getFeedback()) + "\",\"transhuman\":\"" + (answer.getTranshuman() == null ? "" : answer.getTranshuman()) + "\"},";
            }
            // drop the trailing comma after the last answer
            ret = ret.substring(0, ret.length() - 1) + "]";
        }
        ret += "}";
        return ret;
    }

    public void setMsgId(String val) {
        this.msgId = val;
    }

    /**
     * Counts the parsed list, not entries in answersText.
     */
    public long getAnswerCount()
    {
        return this.answers.size();
    }

    public void setQuestionId(String val) {
        this.questionId = val;
    }

    public ArrayList<QuestionAnswer> getAnswers() {
        return answers;
    }

    public void setAnswersText(String answers) {
        answersText = answers;
    }

    // Getters
    public String getMsgId() {
        return msgId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getAnswersText() {
        return answersText;
    }

}
