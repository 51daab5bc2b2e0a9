/*
 * Keeps an ordered Vector of ValueObject rows, capped at 50000, together with column and
 * page-count data, and renders the rows as XML by wrapping each row's own XML in RC elements.
 * Lookup, key merging, renaming and range removal walk listData by index and change the rows in
 * place. clone copies the rows, whereas merge shares the other list's ValueObjects.
 */
package com.icbc.im.datastruct;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class ValueList
  implements XmlConvertible, Serializable
{
  /**
   * pageCount is -1 after the no-argument constructor and 0 after the two-argument one.
   */
  public String columns;
  public int pageCount = -1;
  public static final int VALUELIST_MAX_LENGTH = 50000;
  public Vector listData;

  public ValueList()
  {
    this.listData = new Vector();
  }

  public ValueList(String columns, Vector listData)
  {
    this(columns, listData, 0);
  }

  public ValueList(String columns, Vector listData, int pageCount)
  {
    this.listData = listData;
    this.columns = columns;
    this.pageCount = pageCount;
  }

  private boolean isFull() {
    return 50000 <= this.listData.size();
  }

  /**
   * Builds five rows holding key0..key4 = value0..value4 and merges key2 and key3; any exception
   * is discarded.
   */
  public static void main(String[] args)
  {
    try {
      ValueList valueList = new ValueList();
      for (int i = 0; i < 5; i++)
      {
        ValueObject valueObject = new ValueObject();
        int j = 0;
        for (int k = 5; j < k; j++) {
          valueObject.putStringValue("key" + j, "value" + j);
        }
        valueList.addValueObject(valueObject);
      }
      valueList.mergeKeys(new String[] { ".(", "key2", ".)-", "key3" });
    } catch (Exception e) {
    }
  }

  /**
   * Once 50000 rows are held, further rows are dropped without error; merge goes through here, so
   * the cap applies to it too.
   */
  public void addValueObject(ValueObject valueObject) {
    if (!isFull())
      this.listData.addElement(valueObject);
  }

  /**
   * Each row is cloned, so edits to the copy's rows leave this list alone. An exception ends the
   * loop, and the rows copied so far are returned.
   */
  public synchronized Object clone()
  {
    ValueList copy = new ValueList();
    try {
      copy.columns = this.columns;
      copy.pageCount = this.pageCount;
      copy.listData = new Vector();
      Enumeration elements = this.listData.elements();
      while (elements.hasMoreElements())
        copy.listData.addElement(((ValueObject)elements.nextElement()).clone());
    }
    catch (Exception e)
    {
    }
    return copy;
  }

  public boolean findValue(String key, String value)
  {
    boolean found = false;
    for (int i = 0; i < this.listData.size(); i++)
      if (getValueObject(i).getStringValue(key).equals(value)) {
        found = true;
        break;
      }
    return found;
  }

  /**
   * Without a match, this returns the last row examined, or a new empty ValueObject when the list
   * is empty; vpFindVo checks findValue first so it can return null instead.
   */
  public ValueObject findVo(String key, String value)
  {
    ValueObject valueObject = new ValueObject();
    for (int i = 0; i < this.listData.size(); i++) {
      valueObject = getValueObject(i);
      if (valueObject.getStringValue(key).equals(value))
        break;
    }
    return valueObject;
  }

  public String generateDebugXML()
  {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < size(); i++) {
      buffer.append("<RC>");
      buffer.append(getValueObject(i).generateDebugXml());
      buffer.append("</RC>");
    }
    return buffer.toString();
  }

  public String generateXml()
  {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < size(); i++) {
      buffer.append("<RC>");
      buffer.append(getValueObject(i).generateXml());
      buffer.append("</RC>");
    }
    return buffer.toString();
  }

  public ValueObject getValueObject(int index) {
    return (ValueObject)this.listData.elementAt(index);
  }

  public void merge(ValueList other) {
    for (int i = 0; i < other.size(); i++)
      addValueObject(other.getValueObject(i));
  }

  // Keys starting with "." are literal text (without the dot); the others are looked up and joined with "+" into the new key.
  public void mergeKeys(String[] keys)
  {
    // With keys {".(", "key2", ".)-", "key3"} and row values value2 and value3, each row gets key
    // "key2+key3" with value "(value2)-value3".
    for (int i = 0; i < size(); i++) {
      String keyNames = "";
      Object mergedValue = "";
      ValueObject valueObject = (ValueObject)this.listData.elementAt(i);
      for (int j = 0; j < keys.length; j++)
        if (!keys[j].startsWith(".")) {
          keyNames = keyNames + keys[j] + "+";
          mergedValue = (String)mergedValue + valueObject.getStringValue(keys[j]);
        }
        else {
          mergedValue = (String)mergedValue + keys[j].substring(1);
        }
      // Drops the trailing "+"; if every key is literal, keyNames is empty and substring throws.
      String mergedKey = keyNames.substring(0, keyNames.length() - 1);
      valueObject.putStringValue(mergedKey, (String)mergedValue);
    }
  }

  public void multiRename(String sourceNames, String targetNames) throws Exception
  {
    String[] sources = StringUtils.split(sourceNames, ",");
    String[] targets = StringUtils.split(targetNames, ",");
    // Unequal counts throw before any row changes; otherwise source i is renamed to target i in
    // order.
    if (sources.length != targets.length) {
      throw new Exception("源与目标字段个数不相等。");
    }
    new ValueObject();
    for (int i = 0; i < sources.length; i++)
      rename(sources[i], targets[i]);
  }

  // Takes a 1-based index, or a 1-based "start,end" range.
  public void removeValueObject(String range) {
    // With size 10, "3" removes row 3 only and an index beyond size is ignored. "2,4" gives last =
    // 2, so index 1 is removed three times, taking rows 2, 3 and 4 as later rows shift down; an
    // end past size is clipped to size.
    String[] bounds = StringUtils.split(range, ",");
    int size = this.listData.size();
    int count = bounds.length;
    int start = Integer.parseInt(bounds[0]);
    if (count == 1) {
      if (start <= size)
        this.listData.remove(start - 1);
    }
    else {
      int last = Integer.parseInt(bounds[1]);
      if (last <= size)
        last -= start;
      else {
        last = size - start;
      }
      for (int i = 0; i <= last; i++)
        this.listData.remove(start - 1);
    }
  }

  public void rename(String oldName, String newName)
  {
    for (int i = 0; i < this.listData.size(); i++) {
      ValueObject valueObject = getValueObject(i);
      // Attribute keys are stored in upper case; a missing old value is copied as "", so the new
      // name exists after the call.
      Object value = valueObject.attributes.get(oldName.toUpperCase());
      if (value == null) value = "";
      valueObject.attributes.put(newName.toUpperCase(), value);
      valueObject.remove(oldName);
      // Entries of the comma list that equal the old name, ignoring case, are replaced by newName
      // as given (not upper-cased), and the list is rebuilt with single commas.
      if (valueObject.keyString != null) {
        String[] keyNames = StringUtils.split(valueObject.keyString, ",");
        int j = 0;
        for (int k = keyNames.length; j < k; j++)
          if (keyNames[j].toUpperCase().equals(oldName.toUpperCase().trim())) {
            keyNames[j] = newName;
          }
        valueObject.keyString = "";
        for (int k = 0; k < keyNames.length; k++) {
          if (valueObject.keyString.length() > 0) {
            valueObject.keyString += ",";
          }
          valueObject.keyString += keyNames[k];
        }
      }
    }
  }

  public int size()
  {
    return this.listData.size();
  }

  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("\n");
    for (int i = 0; i < size(); i++) {
      buffer.append(getValueObject(i).toString()).append("\n").append("\n");
    }
    return buffer.toString();
  }

  public ValueObject vpFindVo(String key, String value)
  {
    ValueObject valueObject = new ValueObject();
    if (findValue(key, value)) {
      valueObject = findVo(key, value);
    }
    else
      valueObject = null;
    return valueObject;
  }
}
