/*
 * Menu message of type 5: serialize writes guide and menuInfo, and fillFromJson parses menuInfo
 * into menuItems.
 */
package com.icbc.im.datastruct.message;

import com.icbc.im.datastruct.ChatSession;

import java.util.ArrayList;

public class MenuMessage extends BaseMessage
{
    /**
     * title is not part of the serialize output, so it does not survive a JSON round trip.
     */
    private String title;
    private String guide;
    private String menuInfo;
    private ArrayList<MenuItem2> menuItems = new ArrayList<MenuItem2>();

    /**
     * Leaves the session context null, so such a message cannot go through dispatch.
     */
    public MenuMessage()
    {
        setType(5);
    }

    public MenuMessage(ChatSession ctx)
    {
        super(ctx);
        setType(5);
    }

    public String getGuide()
    {
        return this.guide;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public ArrayList<MenuItem2> getMenuItems()
    {
        return this.menuItems;
    }

    public void setGuide(String val)
    {
        this.guide = val;
    }

    public String getMenuInfo()
    {
        return this.menuInfo;
    }

    public void setMenuInfo(String val)
    {
        this.menuInfo = val;
    }

}
