/*
 * Holds the data behind one displayed list entry: numeric ids, a name, mood, remark, group head
 * path, a top flag and an int type code. The no-argument constructor sets the ids, cmType and
 * phoneNum to -1 and leaves the strings null, so callers can test for -1 to see an unset value.
 * Instances are Serializable and cloneable, and clone copies the fields shallowly through
 * Object.clone.
 */
package com.icbc.im.datastruct;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DisplayItem implements Serializable, Cloneable
{
  private long id;
  private long userid;
  private long phoneid;
  private long picid;
  private boolean top;
  private String name;
  private String groupHeadPath;
  private String phoneNum2;
  private String mood;
  private int type;
  private String remark;
  private String nickName;
  private long cmType;
  private long phoneNum;
  /**
   * These are the values the type field takes; a new item starts at 0.
   */
  public static final int DISPLAYUNKOWN = 0;
  public static final int DISPLAYTOPITEM = 1;
  public static final int DISPLAYGROUPITEM = 2;
  public static final int DISPLAYSYSCONTACTITEM = 3;
  public static final int DISPLAYROBOTITEM = 4;
  public static final long FETIONBUDDYUSERID = -1000L;

  public DisplayItem()
  {
    // -1 marks each id as not yet assigned; getBitmapByPhoneNum relies on userid staying
    // non-positive until it is set.
    this.id = -1L;
    this.userid = -1L;
    this.phoneid = -1L;
    this.picid = -1L;
    this.top = false;
    this.name = null;
    this.mood = null;
    this.type = 0;
    this.remark = null;
    this.nickName = null;
    this.cmType = -1L;
    this.phoneNum = -1L;
  }

  /**
   * Object.clone copies every field as it is, so the copy shares the original's String references.
   * The AssertionError cannot be reached because the class implements Cloneable.
   */
  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * A portrait is asked for only when userid is above zero, so the default -1 or an id of 0 gives
   * null without calling getPortrait.
   */
  public Bitmap getBitmapByPhoneNum()
  {
    if (this.userid > 0L) {
      return getPortrait();
    }
    return null;
  }

  public long getCmType()
  {
    return this.cmType;
  }

  public String getGroupHeadPath()
  {
    return this.groupHeadPath;
  }

  public long getId()
  {
    return this.id;
  }

  public String getMood() {
    if (this.mood == null) {
      switch (getType()) {
      case 2:
        this.mood = null;
      default:
        return this.mood;
      }
    }
    return this.mood;
  }

  public String getName()
  {
    return this.name;
  }

  public List<Long> getPhoneList() {
    return new ArrayList();
  }

  public long getPhoneNum() {
    return 0L;
  }

  public String getPhoneNum2() {
    return this.phoneNum2;
  }

  public long getPhoneid()
  {
    return this.phoneid;
  }

  public long getPicid()
  {
    return this.picid;
  }

  public Bitmap getPortrait() {
    return null;
  }

  public int getType()
  {
    return this.type;
  }

  public long getUserid()
  {
    return this.userid;
  }

  /**
   * True only when cmType is exactly 1; the default -1 and every other value give false.
   */
  public boolean isCmType()
  {
    return (this.cmType != -1L) ? this.cmType == 1L : this.cmType == 1L;
  }

  public boolean isTop()
  {
    return this.top;
  }

  public void setCmType(long cmType)
  {
    this.cmType = cmType;
  }

  public void setGroupHeadPath(String groupHeadPath)
  {
    this.groupHeadPath = groupHeadPath;
  }

  public void setId(long id)
  {
    this.id = id;
  }

  public void setMood(String mood)
  {
    this.mood = mood;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setPhoneNum(long phoneNum)
  {
    this.phoneNum = phoneNum;
  }

  public void setPhoneNum2(String phoneNum2) {
    this.phoneNum2 = phoneNum2;
  }

  public void setPhoneid(long phoneid)
  {
    this.phoneid = phoneid;
  }

  public void setPicid(long picid)
  {
    this.picid = picid;
  }

  public void setTop(boolean top)
  {
    this.top = top;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public void setUserid(long userid)
  {
    this.userid = userid;
  }

  /**
   * Prints id, userid, phoneid, name, mood, type, top and cmType in that order; a fresh item
   * prints [-1, -1, -1, null, null, 0, false, -1].
   */
  public String toString() {
    return "[" + getId() + ", " + getUserid() + ", " + getPhoneid() + ", " + getName() + ", " + getMood() + ", " + getType() + ", " + this.top + ", " + getCmType() + "]";
  }
}
