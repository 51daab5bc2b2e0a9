/*
 * Plain label and value pair kept in SentQuestionMessage's option list; unlike QuestionAnswer, it
 * keeps no link back to a message.
 */
package com.icbc.im.datastruct.message;

public class QuestionOption
{
    private String label;
    private String value;

    public String getLabel()
    {
        return this.label;
    }

    public void setLabel(String val)
    {
        this.label = val;
    }

    public String getValue()
    {
        return this.value;
    }

    public void setValue(String val)
    {
        this.value = val;
    }
}
