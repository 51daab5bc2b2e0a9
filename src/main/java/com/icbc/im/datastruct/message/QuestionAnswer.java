/*
 * Holds one answer of a QuestionMessage (question text, answer text, match score, feedback and
 * transhuman flag, all strings) with a fixed link to its message.
 */
package com.icbc.im.datastruct.message;

public class QuestionAnswer
{
    private String question;
    private String answer;
    private String matchScore;
    final QuestionMessage message;
    private String feedback;
    private String transhuman;

    /**
     * Feedback and transhuman start as empty strings, so buildJson writes "" for them.
     * SentQuestionMessage.sendOK later sets feedback to "0" or "1", or transhuman to "1".
     */
    public QuestionAnswer(QuestionMessage message)
    {
        this.message = message;
        feedback = "";
        transhuman = "";
    }

    // Getters
    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getMatchScore() {
        return matchScore;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getTranshuman() {
        return transhuman;
    }

    // Setters
    public void setQuestion(String val) {
        this.question = val;
    }

    public void setAnswer(String val) {
        this.answer = val;
    }

    public void setMatchScore(String val) {
        this.matchScore = val;
    }

    public void setFeedback(String val) {
        this.feedback = val;
    }

    public void setTranshuman(String val) {
        this.transhuman = val;
    }
}
