/*
 * Keeps named values in a Hashtable whose keys the put, get and remove methods upper-case, so
 * lookups through them ignore case; values are Strings or ValueLists. Null or empty strings are
 * never stored, and a missing string reads back as an empty string, which lets callers chain gets
 * and puts without null checks. generateXml and generateDebugXml turn the entries into flat XML
 * elements, escaping string values with specialXmlCharacterPack and nesting a ValueList's own XML,
 * while specialXmlCharacterParser undoes that entity escaping. Comma-separated name lists drive
 * the multi-value, key-copy, key-projection and rename helpers, and voType, keyString and
 * isAutoKey travel with the copies they create.
 */
package com.icbc.im.datastruct;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 以Hashtable存放所有数据的值对象,可转成xml串
 * 
 */
public class ValueObject implements XmlConvertible, Serializable, Cloneable {

    /**
     * Public and mutable: entries written straight into this table skip the upper-casing and
     * empty-value checks, and lower-case keys put that way are not found by getStringValue or
     * getValueList. Hashtable rejects null keys and values.
     */
    public Hashtable attributes = new Hashtable();

    public boolean isAutoKey;

    /**
     * Comma-separated list of attribute names forming this object's key; read by getKeyVO and
     * copied by clone, getKeyVO and trans.
     */
    public String keyString;

    public String voType;

    public ValueObject() {
    }

    /**
     * ValueObject
     * 
     * @param voType
     *            String
     * @param keyString
     *            String
     * @param isAutoKey
     *            boolean
     * @param attributes
     *            Hashtable
     */
    public ValueObject(String voType, String keyString, boolean isAutoKey, Hashtable attributes) {
        // The given table is kept by reference and its keys are used as they are, without
        // upper-casing.
        this.attributes = attributes;
        this.isAutoKey = isAutoKey;
        this.keyString = keyString;
        this.voType = voType;
    }

    /**
     * ValueObject(String,Hashtable)
     * 
     * @param voType
     *            String
     * @param attributes
     *            Hashtable
     */
    public ValueObject(String voType, Hashtable attributes) {
        this.voType = voType;
        // This form marks the key as automatic and leaves keyString null.
        keyString = null;
        isAutoKey = true;
        this.attributes = attributes;
    }

    /**
     * clear
     */
    public void clear() {
        attributes.clear();
    }

    /**
     * Object
     * 
     * @return Object
     */
    @Override
    public synchronized Object clone() {
        // Shallow copy: the table itself is cloned, but ValueList values inside it are shared with
        // the original.
        ValueObject vo = new ValueObject();
        try {
            vo.voType = voType;
            vo.keyString = keyString;
            vo.isAutoKey = isAutoKey;
            vo.attributes = (Hashtable) attributes.clone();
        } catch (Exception e2) {

        }
        return vo;
    }

    /**
     * copyKey
     * 
     * @param fromKeyName
     *            String
     * @param toKeyName
     *            String
     */
    public void copyKey(String fromKeyName, String toKeyName) {
        // Both lists are split by StringUtils.split on ','; copying runs only when the counts
        // match. Pairs go by position, so copyKey("A,B","C,D") sets C from A and D from B; a
        // missing or empty source leaves the target as it was, because putStringValue ignores
        // empty values.
        String[] oriArray = StringUtils.split(fromKeyName, ",");
        String[] destArray = StringUtils.split(toKeyName, ",");

        if (oriArray.length != destArray.length) {
        } else {
            for (int i = 0; i < oriArray.length; i++) {
                String tempStr = this.getStringValue(oriArray[i]);
                this.putStringValue(destArray[i], tempStr);
            }
        }
    }

    /**
     * 把ValueObject转成xml串
     * 
     * @return String
     */
    public String generateDebugXml() {
        // Same output as generateXml except that string entries whose key ends in "PWD" or equals
        // "sPassword" ignoring case are left out. Element order follows the Hashtable's
        // enumeration, not insertion order.
        StringBuffer ret = new StringBuffer();
        Enumeration enumeration = this.attributes.keys();
        while (enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement();
            if (!"".equals((String) key)) {
                Object attrType = this.attributes.get(key);
                if (attrType instanceof String) {
                    // 当返回字段中含有密码时，打印日志的时候不再输出密码的相关字段
                    String keyStr = String.valueOf(key);
                    if (!(keyStr.endsWith("PWD") || keyStr.equalsIgnoreCase("sPassword"))) {
                        ret.append('<').append(key).append('>');
                        ret.append(this.specialXmlCharacterPack(attrType.toString()));
                        ret.append("</").append(key).append('>');
                    }
                } else if (attrType instanceof ValueList) {
                    ret.append('<').append(key).append(" list=\"yes\">");
                    ret.append(((ValueList) attrType).generateXml());
                    ret.append("</").append(key).append('>');
                }
            }
        }
        String outStr = ret.toString();
        return outStr;
    }

    /**
     * 把ValueObject转成Xml串
     * 
     * @return String
     */
    @Override
    public String generateXml() {
        // Only String and ValueList values are written; any other value type is dropped. Values
        // are escaped but key names are written as they are, so A="x<y" becomes <A>x&lt;y</A> and
        // a list L becomes <L list="yes"> around the list's own XML.
        StringBuffer ret = new StringBuffer();
        Enumeration enumeration = this.attributes.keys();
        while (enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement();
            // Keys are cast to String, so a non-String key put directly into attributes throws
            // ClassCastException; an empty key is skipped.
            if (!"".equals((String) key)) {
                Object attrType = this.attributes.get(key);
                if (attrType instanceof String) {
                    ret.append('<').append(key).append('>');
                    ret.append(this.specialXmlCharacterPack(attrType.toString()));
                    ret.append("</").append(key).append('>');
                } else if (attrType instanceof ValueList) {
                    ret.append('<').append(key).append(" list=\"yes\">");
                    ret.append(((ValueList) attrType).generateXml());
                    ret.append("</").append(key).append('>');
                }
            }
        }
        String outStr = ret.toString();
        return outStr;
    }

    /**
     * 通过keyString得到一个对应此ValueObject中的keyValueObject.
     * 
     * @return ValueObject
     */
    public ValueObject getKeyVO() {
        // Builds a new object holding only the attributes named in keyString plus the three key
        // settings. Names whose value is missing or empty are not copied, since putStringValue
        // skips empty values.
        String[] tempKeyArray = StringUtils.split(this.keyString, ",");
        ValueObject keyVO = new ValueObject();
        // 添加key值
        for (int i = 0; i < tempKeyArray.length; i++) {
            keyVO.putStringValue(tempKeyArray[i], this.getStringValue(tempKeyArray[i]));
        }
        keyVO.voType = this.voType;
        keyVO.keyString = this.keyString;
        keyVO.isAutoKey = this.isAutoKey;
        return keyVO;
    }

    /**
     * getMultiStringValue
     * 
     * @param attributeNames
     *            String
     * @return String
     */
    public String getMultiStringValue(String attributeNames) {
        String result = "";
        // A null list leaves result at its initial empty string, the same outcome as an empty
        // list.
        if (attributeNames == null) {
        } else if (attributeNames.length() == 0) {
            result = "";
        } else {
            // A separator is added between every pair of values, so positions line up with the
            // names. With A="x", "A,B" gives "x," and "B,A" gives ",x" when B is missing.
            String[] tempStr = StringUtils.split(attributeNames, ",");
            for (int i = 0; i < tempStr.length; i++) {
                String temp = this.getStringValue(tempStr[i]);
                if (temp == null) {
                    temp = "";
                }
                if (i > 0) {
                    result += ",";
                }
                // Each value is trimmed before it is appended, so " x " contributes "x".
                result += temp.trim();
            }
        }
        return result;
    }

    /**
     * Lookup upper-cases the name, so "abc" and "ABC" reach the same entry. The entry is cast to
     * String, so asking for a name that holds a ValueList throws ClassCastException.
     */
    public String getStringValue(String attributeName) {
        if (attributeName == null) {
            return "";
        } else {
            if (this.attributes.containsKey(attributeName.toUpperCase())) {
                return (String) this.attributes.get(attributeName.toUpperCase());
            } else {
                return "";
            }
        }
    }

    /**
     * getValueList
     * 
     * @param attributeName
     *            String
     * @return ValueList
     */
    public ValueList getValueList(String attributeName) {
        if (attributeName == null) {
            return null;
        } else {
            // Returns null both when the name is absent and when it holds a String.
            Object attribute = this.attributes.get(attributeName.toUpperCase());

            if (attribute instanceof ValueList) {
                return (ValueList) attribute;
            } else {
                return null;
            }
        }
    }

    /**
     * merge
     * 
     * @param valueObject
     *            ValueObject
     */
    public void merge(ValueObject valueObject) {

        // Adds only String entries whose key is absent here; values already present are never
        // overwritten. Example: this {A=1} merged with {A=2, B=3} gives {A=1, B=3}. A null
        // argument is ignored.
        if (valueObject != null) {
            Enumeration enumeration = valueObject.attributes.keys();
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                Object attrType = valueObject.attributes.get(key.toUpperCase());
                if (this.attributes.get(key) == null && (attrType instanceof String)) {
                    this.putStringValue(key, valueObject.getStringValue(key));
                }
            }
        }
    }

    /**
     * mergeValueList
     * 
     * @param valueObject
     *            ValueObject
     */
    public void mergeValueList(ValueObject valueObject) {
        if (valueObject != null) {
            Enumeration enumeration = valueObject.attributes.keys();
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                // getValueList returns null for String entries and putValueList skips null, so
                // only ValueLists whose key is absent here are copied.
                if (this.attributes.get(key) == null) {
                    this.putValueList(key, valueObject.getValueList(key));
                }
            }
        }
    }

    /**
     * putMultiStringValue
     * 
     * @param attributeNames
     *            String
     * @param attributeValues
     *            String
     */
    public void putMultiStringValue(String attributeNames, String attributeValues) {
        if (attributeNames == null || attributeValues == null) {
        } else if (attributeNames.length() == 0) {
        } else {
            String[] nameTokens = StringUtils.split(attributeNames, ",");
            // With a single name the whole value string is stored, commas included: ("A", "1,2")
            // stores A="1,2".
            if (nameTokens.length == 1) {
                this.putStringValue(attributeNames, attributeValues);
            } else {
                // Values are paired with names by position. Names without a value are skipped;
                // extra values are ignored.
                String[] valueTokens = StringUtils.split(attributeValues, ",");
                if (nameTokens.length != valueTokens.length) {
                }
                for (int i = 0; i < nameTokens.length && i < valueTokens.length; i++) {
                    this.putStringValue(nameTokens[i], valueTokens[i]);
                }
            }
        }
    }

    /**
     * putStringValue
     * 
     * @param attributeName
     *            String
     * @param attributeValue
     *            String
     */
    public void putStringValue(String attributeName, String attributeValue) {
        // Null names and null or empty values are ignored silently, so an existing entry is
        // neither overwritten nor cleared this way; remove is the way to delete one.
        if (attributeName == null) {
            return;
        }
        if (attributeValue == null) {
            return;
        }
        if (attributeValue.length() == 0) {
            return;
        }
        String ttt = attributeName.toUpperCase();
        this.attributes.put(ttt, attributeValue);
    }

    /**
     * putValueList
     * 
     * @param attributeName
     *            String
     * @param attributeValue
     *            ValueList
     */
    public void putValueList(String attributeName, ValueList attributeValue) {
        if (attributeName == null) {
            return;
        }
        if (attributeValue == null) {
            return;
        }
        // Stored under the upper-cased name, replacing any String held there.
        this.attributes.put(attributeName.toUpperCase(), attributeValue);
    }

    /**
     * remove
     * 
     * @param attributeName
     *            String
     */
    public void remove(String attributeName) {
        // The name is upper-cased first, so a null name throws NullPointerException.
        this.attributes.remove(attributeName.toUpperCase());
    }

    /**
     * 保护mpp字段中的特殊xml字符
     * 
     * @param source
     *            String
     * @return String
     */
    public String specialXmlCharacterPack(String source) {
        // Escapes &, <, >, ' and " into entities, one character kind per pass. A value longer than
        // five characters that starts with "<?xml" is returned unchanged, so embedded XML
        // documents pass through; a value of five or fewer characters containing any of these is
        // always escaped. Null is treated as the empty string.
        if (source == null) {
            source = "";
        }
        boolean hasChar = false;
        String result = "";
        StringTokenizer tokenizer;
        if (source.length() >= 0) {
            // 当源字符串以xml文件起始字符串开头时，不保护
            if (source.indexOf("<") >= 0 || source.indexOf(">") >= 0 || source.indexOf("&") >= 0 || source.indexOf("'") >= 0 || source.indexOf("\"") >= 0) {
                if (source.length() > 5) {
                    String xmlLFStr = source.substring(0, 5);
                    hasChar = !xmlLFStr.equals("<?xml"); // 当源字符串不是以xml文件起始字符串起始时，认为有特殊字符
                } else {
                    hasChar = true; // 当源字符串长度不大于5时，认为有特殊字符
                }
            }
            if (hasChar == true) { // 当包含需要屏蔽的字符时，进行相应替换
                // "&" is escaped first so the "&" in entities added later is not escaped again.
                // With returned delimiters, each "&" is its own token, so every occurrence is
                // replaced: "a&b<c" becomes "a&amp;b&lt;c".
                tokenizer = new StringTokenizer(source, "&", true);
                while (tokenizer.hasMoreTokens()) {
                    String tempStr = tokenizer.nextToken();
                    result = result + StringUtils.replaceFirst(tempStr, "&", "&amp;");
                }
                // Later passes work on the &-escaped text; the entities they insert contain none
                // of <, >, ' or ", so no entity is escaped twice. Example: "a<'b" becomes
                // "a&lt;&#39;b".
                if (result.indexOf("<") != -1) {
                    tokenizer = new StringTokenizer(result, "<", true);
                    result = "";
                    while (tokenizer.hasMoreTokens()) {
                        String tempStr = tokenizer.nextToken();
                        result = result + StringUtils.replaceFirst(tempStr, "<", "&lt;");
                    }

                }
                if (result.indexOf(">") != -1) {
                    tokenizer = new StringTokenizer(result, ">", true);
                    result = "";
                    while (tokenizer.hasMoreTokens()) {
                        String tempStr = tokenizer.nextToken();
                        result = result + StringUtils.replaceFirst(tempStr, ">", "&gt;");
                    }
                }
                if (result.indexOf("'") != -1) {
                    tokenizer = new StringTokenizer(result, "'", true);
                    result = "";
                    while (tokenizer.hasMoreTokens()) {
                        String tempStr = tokenizer.nextToken();
                        result = result + StringUtils.replaceFirst(tempStr, "'", "&#39;");
                    }
                }
                if (result.indexOf("\"") != -1) {
                    tokenizer = new StringTokenizer(result, "\"", true);
                    result = "";
                    while (tokenizer.hasMoreTokens()) {
                        String tempStr = tokenizer.nextToken();
                        result = result + StringUtils.replaceFirst(tempStr, "\"", "&quot;");
                    }
                }
            } else { // 当不包含需要屏蔽的字符时，原样返回
                result = source;
            }
        }
        return result;
    }

    /**
     * 解析xml文件时，自动解析特殊字符 &amp;lt;-&gt;&lt;,<br>
     * &amp;gt;-&gt;&gt;,<br>
     * &amp;apos;-&gt;',<br>
     * &amp;quot;-&gt;",<br>
     * &amp;amp;-&gt;&amp;.<br>
     * 
     * @param source
     *            String
     * @return String
     */
    public String specialXmlCharacterParser(String source) {
        // Decodes &lt;, &gt;, &apos; and &quot;, then &amp;; null becomes the empty string.
        if (source == null) {
            source = "";
        }
        if (source.length() >= 0) {
            int dleBegin;
            int dleEnd;
            int pos;

            // The index checks below only decide whether any known entity occurs; pos ends at the
            // earliest one found, but only its != -1 test is used.
            dleBegin = source.indexOf("&quot;");
            dleEnd = source.indexOf("&lt;");
            pos = -1;
            if (dleEnd == -1) {
            } else if (pos == -1 || dleEnd < pos) {
                pos = dleEnd;
            }
            dleEnd = source.indexOf("&gt;");
            if (dleEnd == -1) {
            } else if (pos == -1 || dleEnd < pos) {
                pos = dleEnd;
            }
            dleEnd = source.indexOf("&apos;");
            if (dleEnd == -1) {
            } else if (pos == -1 || dleEnd < pos) {
                pos = dleEnd;
            }
            dleEnd = source.indexOf("&quot;");
            if (dleEnd == -1) {
            } else if (pos == -1 || dleEnd < pos) {
                pos = dleEnd;
            }
            dleEnd = source.indexOf("&amp;");
            if (dleEnd == -1) {
            } else if (pos == -1 || dleEnd < pos) {
                pos = dleEnd;
            }

            if (pos != -1) { // 存在特殊字符
                // Each loop replaces one occurrence per pass until none is left, so every
                // occurrence is decoded.
                while ((dleBegin = source.indexOf("&lt;")) != -1) {
                    source = StringUtils.replaceFirst(source, "&lt;", "<");
                }
                while ((dleBegin = source.indexOf("&gt;")) != -1) {
                    source = StringUtils.replaceFirst(source, "&gt;", ">");
                }
                while ((dleBegin = source.indexOf("&apos;")) != -1) {
                    source = StringUtils.replaceFirst(source, "&apos;", "'");
                }
                while ((dleBegin = source.indexOf("&quot;")) != -1) {
                    source = StringUtils.replaceFirst(source, "&quot;", "\"");
                }
                // "&amp;" is decoded last so one level of escaping is undone: "&amp;lt;" becomes
                // "&lt;", not "<".
                if ((dleBegin = source.indexOf("&amp;")) != -1) {
                    source = source.replace("&amp;", "&");
                }
            }
        } else {
            source = "";
        }
        return source;
    }

    /**
     * toString
     * 
     * @return String
     */
    @Override
    public String toString() {

        StringBuffer sb;
        int size;

        // size is the last index, so the loop reads exactly size() entries from the iterator.
        size = attributes.size() - 1;
        sb = new StringBuffer();
        Iterator i = attributes.entrySet().iterator();
        sb.append("{");

        for (int index = 0; index <= size; index++) {
            Map.Entry entry = (Map.Entry) i.next();
            String property = (String) entry.getKey();
            Object value = entry.getValue();

            // Keys equal to "SPASSWORD" or ending in "PWD" are hidden, matching the upper-cased
            // keys; the ", " after a hidden entry is still written.
            if (!property.equals("SPASSWORD") && !property.endsWith("PWD")) {
                StringBuilder append = new StringBuilder().append((Object) property == this ? "(this Map)" : property).append("=");
                sb.append(append.append(value == this ? "(this Map)" : value).toString());
            }

            if (index < size) {
                sb.append(", ");
            }
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * trans
     * 
     * @param oriKeyName
     *            String
     * @param destKeyName
     *            String
     * @return ValueObject
     */
    public ValueObject trans(String oriKeyName, String destKeyName) {
        // Renames attributes by position into a new object. Returns null when the two comma lists
        // differ in length, and names absent here are skipped. Example: trans("A,B","X,Y") on
        // {A=1} gives {X=1} with the same key settings.
        String[] oriArray = StringUtils.split(oriKeyName, ",");
        String[] destArray = StringUtils.split(destKeyName, ",");

        ValueObject destVO;
        String tempStr;

        if (oriArray.length != destArray.length) {
            destVO = null;
        } else {
            destVO = new ValueObject();
            for (int i = 0; i < oriArray.length; i++) {
                if (this.attributes.containsKey(oriArray[i].toUpperCase())) {
                    tempStr = this.getStringValue(oriArray[i]);
                    destVO.putStringValue(destArray[i], tempStr);
                }
            }
            destVO.voType = this.voType;
            destVO.keyString = this.keyString;
            destVO.isAutoKey = this.isAutoKey;
        }
        return destVO;
    }
}
