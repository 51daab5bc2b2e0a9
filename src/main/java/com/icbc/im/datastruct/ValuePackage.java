/*
 * Wraps two ValueObjects, a public part and a private part, into one packet that can be read from
 * and written to XML. The stream, string and file constructors start both parts empty and pass the
 * input to a SAX parser with a PackageXmlHandler built on this package. The writers put the public
 * part in <PUB> and the private part in <OUT> under a <CC> root, differing in the declared
 * encoding, the newlines after the declaration and whether password-like fields are hidden;
 * another method builds a click-report document from a list of records. Most getters and putters
 * pass straight through to the private part.
 */
package com.icbc.im.datastruct;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Enumeration;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * ValuePackage包含公共和私有两个ValueObject,用于各端之间传输的一个数据包,支持复制
 * 
 */
public class ValuePackage implements XmlConvertible, Serializable, Cloneable {

    /**
     * Written inside <PUB> by every <CC> writer; reached through getPublicValue and
     * putPublicValue.
     */
    public ValueObject publicObject;
    /**
     * The private part, written inside <OUT>; most pass-through methods act on it.
     */
    public ValueObject values;
    /**
     * Arbitrary extra object; it is not written to any XML output and is not carried over by
     * clone.
     */
    private Object userData;

    public ValuePackage() {
        publicObject = new ValueObject();
        values = new ValueObject();
        userData = null;
    }

    /**
     * ValuePackage
     * 
     * @param inputstream
     *            InputStream
     */
    public ValuePackage(InputStream inputstream) {
        publicObject = new ValueObject();
        values = new ValueObject();
        userData = null;
        // Parse failures are swallowed in parseSource, so bad input leaves an empty or partly
        // filled package. The stream is not closed here.
        parseSource(new InputSource(inputstream));
    }

    /**
     * ValuePackage
     * 
     * @param xmlInfo
     *            String
     */
    public ValuePackage(String xmlInfo) {
        publicObject = new ValueObject();
        values = new ValueObject();
        userData = null;
        // A null xmlInfo makes the StringReader constructor throw NullPointerException.
        StringReader reader = new StringReader(xmlInfo);
        try {
            parseSource(new InputSource(reader));
        } finally {
            reader.close(); // 释放资源
        }
    }

    /**
     * ValuePackage
     * 
     * @param xmlFileName
     *            String
     * @param withFile
     *            int
     */
    public ValuePackage(String xmlFileName, int withFile) {
        // A missing file or any parse error leaves the package empty or partly filled with no
        // exception reaching the caller. The reader may be closed more than once, which has no
        // effect on an already closed reader.
        FileReader reader = null;
        publicObject = new ValueObject();
        values = new ValueObject();
        userData = null;
        try {
            reader = new FileReader(xmlFileName);
            parseSource(new InputSource(reader));
        } catch (FileNotFoundException filenotfoundexception) {
            try {
                if (reader != null) {
                    reader.close(); // 释放资源
                }
            } catch (IOException e) {
                // 不作处理
            }
        } catch (Exception e) {
            try {
                if (reader != null) {
                    reader.close(); // 捕获所有其他异常，并释放资源
                }
            } catch (IOException ex) {
                // 不作处理
            }
        } finally {
            try {
                if (reader != null) {
                    reader.close(); // 最终释放资源
                }
            } catch (IOException ex) {
                // 不作处理
            }
        }
    }

    /**
     * parseSource
     * 
     * @param inputsource
     *            InputSource
     */
    private void parseSource(InputSource inputsource) {
        // Every exception, from factory setup to parsing, is caught and dropped, so callers cannot
        // tell a failed parse from an empty document.
        PackageXmlHandler packagexmlhandler = new PackageXmlHandler(this);
        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            try {
                // 禁止解析外部实体
                saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // 解析器不支持时忽略
            }
            SAXParser saxParser = saxParserFactory.newSAXParser();
            saxParser.parse(inputsource, packagexmlhandler);
        } catch (Exception e) {
        }
    }

    /**
     * clone
     * 
     * @return Object
     */
    @Override
    public Object clone() {
        // The copy starts from the no-argument constructor, so its userData is null; both parts
        // are copied with ValueObject.clone, which shares nested ValueLists.
        ValuePackage vp = new ValuePackage();
        vp.publicObject = (ValueObject) this.publicObject.clone();
        vp.values = (ValueObject) this.values.clone();
        return vp;
    }

    /**
     * 从客户端的VO中拷贝私有的key
     * 
     * @param fromPrivateKey
     *            String
     * @param toPrivateKey
     *            String
     */
    public void copyPrivateKey(String fromPrivateKey, String toPrivateKey) {
        this.values.copyKey(fromPrivateKey, toPrivateKey);
    }

    /**
     * 如果公共VO和私有VO中共用KEY,则去掉私有VO中的消息项
     */
    public void filtOverlap() {
        // For each public key, the same key is removed from the private part. Example: public {A,
        // B} and private {A, C} leave private {C}. Keys are compared exactly, which lines up
        // because the put methods upper-case them.
        Enumeration keyEnum = this.publicObject.attributes.keys();
        while (keyEnum.hasMoreElements()) {
            String key = (String) keyEnum.nextElement();
            Enumeration tempEnum = this.values.attributes.keys();
            while (tempEnum.hasMoreElements()) {
                String tmpKey = (String) tempEnum.nextElement();
                if (key.equals(tmpKey)) {
                    this.values.remove(key);
                }
            }
        }
    }

    /**
     * 接口点击上报
     */
    public String generateAPPUTF8XmlForClick() {
        // Reads the CURSOR_CLICK list from the private part and writes one ITEM per record with
        // eight fixed fields; the public part is not used. Each list element must be a
        // ValueObject, or the cast throws ClassCastException.
        StringBuffer ret = new StringBuffer();
        ValueList pointList = new ValueList();
        pointList = this.values.getValueList("CURSOR_CLICK");
        ret.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" + "\n");
        ret.append("<APPROOT>");
        ret.append("<PUBLIC>");
        ret.append("<RECORD>");
        // A missing CURSOR_CLICK entry, or one that is not a list, yields a single empty ITEM.
        // Field values have "&" and "<" escaped, and absent fields give empty elements.
        if (pointList != null) {
            for (int i = 0; i < pointList.size(); i++) {
                ret.append("<ITEM>");
                ret.append("<MPID>");
                ret.append(escapeXml(((ValueObject) pointList.getValueObject(i)).getStringValue("MPID")));
                ret.append("</MPID>");
                ret.append("<USERID>");
                ret.append(escapeXml(((ValueObject) pointList.getValueObject(i)).getStringValue("USERID")));
                ret.append("</USERID>");
                ret.append("<BUTTONNO>");
                ret.append(escapeXml(((ValueObject) pointList.getValueObject(i)).getStringValue("BUTTONNO")));
                ret.append("</BUTTONNO>");
                ret.append("<SUBBUTTONNO>");
                ret.append(escapeXml(((ValueObject) pointList.getValueObject(i)).getStringValue("SUBBUTTONNO")));
                ret.append("</SUBBUTTONNO>");
                ret.append("<TIMESTAMP>");
                ret.append(escapeXml(((ValueObject) pointList.getValueObject(i)).getStringValue("TIMESTAMP")));
                ret.append("</TIMESTAMP>");
                ret.append("<DEVICEOS>");
                ret.append(escapeXml(((ValueObject) pointList.getValueObject(i)).getStringValue("DEVICEOS")));
                ret.append("</DEVICEOS>");
                ret.append("<MENUNAME>");
                ret.append(escapeXml(((ValueObject) pointList.getValueObject(i)).getStringValue("MENUNAME")));
                ret.append("</MENUNAME>");
                ret.append("<COUNT>");
                ret.append(escapeXml(((ValueObject) pointList.getValueObject(i)).getStringValue("COUNT")));
                ret.append("</COUNT>");
                ret.append("</ITEM>");
            }
        } else {
            ret.append("<ITEM>");
            ret.append("</ITEM>");
        }
        ret.append("</RECORD>");
        ret.append("</PUBLIC>");
        ret.append("</APPROOT>");
        String outStr = ret.toString();
        return outStr;
    }

    /**
     * Escapes only & and <; the argument must not be null, and getStringValue returns an empty
     * string rather than null for a missing field.
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;");
    }

    /**
     * 转化为Xml串,日志使用
     * 
     * @return String
     */
    public String generateDebugXmlStr() {
        // Built from generateDebugXml, so password-like fields are left out; otherwise matches
        // generateXmlStr.
        StringBuffer ret = new StringBuffer();
        ret.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>");
        ret.append("<CC>");
        ret.append("<PUB>");
        ret.append(this.publicObject.generateDebugXml());
        ret.append("</PUB>");
        ret.append("<OUT>");
        ret.append(this.values.generateDebugXml());
        ret.append("</OUT>");
        ret.append("</CC>");
        String outStr = ret.toString();
        return outStr;
    }

    /**
     * generateUTF8Xml
     * 
     * @return String
     */
    public String generateUTF8Xml() {
        // Only the declaration names UTF-8; the actual bytes depend on how the caller encodes the
        // returned String.
        StringBuffer ret = new StringBuffer();
        ret.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\n");
        ret.append("<CC>");
        ret.append("<PUB>");
        ret.append(this.publicObject.generateXml());
        ret.append("</PUB>");
        ret.append("<OUT>");
        ret.append(this.values.generateXml());
        ret.append("</OUT>");
        ret.append("</CC>");
        String outStr = ret.toString();
        return outStr;
    }

    /**
     * generateXMLGBK
     * 
     * @return String
     */
    public String generateXMLGBK() {
        // Declares gbk and adds two newlines after the declaration.
        StringBuffer ret = new StringBuffer();
        ret.append("<?xml version=\"1.0\" encoding=\"gbk\"?>" + "\n\n");
        ret.append("<CC>");
        ret.append("<PUB>");
        ret.append(this.publicObject.generateXml());
        ret.append("</PUB>");
        ret.append("<OUT>");
        ret.append(this.values.generateXml());
        ret.append("</OUT>");
        ret.append("</CC>");
        String outStr = ret.toString();
        return outStr;
    }

    /**
     * generateXml
     * 
     * @return String
     */
    @Override
    public String generateXml() {
        // Declares gb2312 followed by two newlines; generateXmlFile writes this form.
        StringBuffer ret = new StringBuffer();
        ret.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>" + "\n\n");
        ret.append("<CC>");
        ret.append("<PUB>");
        ret.append(this.publicObject.generateXml());
        ret.append("</PUB>");
        ret.append("<OUT>");
        ret.append(this.values.generateXml());
        ret.append("</OUT>");
        ret.append("</CC>");
        String outStr = ret.toString();
        return outStr;
    }

    /**
     * generateXmlFile
     * 
     * @param fileName
     *            String
     */
    public void generateXmlFile(String fileName) {
        try {
            // FileWriter encodes with the platform default charset. Any failure is rethrown unchecked.
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
            String str = this.generateXml();
            out.write(str);
            out.close();
            // PrintWriter does not throw on write or close; failures only set an error flag, which
            // is read here.
            if (out.checkError()) {
                throw new IOException("write failed: " + fileName);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

    }

    /**
     * Same content as generateXml without the newlines after the declaration.
     */
    public String generateXmlStr() {
        StringBuffer ret = new StringBuffer();
        ret.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>");
        ret.append("<CC>");
        ret.append("<PUB>");
        ret.append(this.publicObject.generateXml());
        ret.append("</PUB>");
        ret.append("<OUT>");
        ret.append(this.values.generateXml());
        ret.append("</OUT>");
        ret.append("</CC>");
        String outStr = ret.toString();
        return outStr;
    }

    /**
     * 得到一个可公开的字段
     * 
     * @param elementName
     *            String
     * @return String
     */
    public String getPublicValue(String elementName) {
        // Returns an empty string when the public field is missing.
        return this.publicObject.getStringValue(elementName);
    }

    /**
     * 得到一个字段
     * 
     * @param elementName
     *            String
     * @return String
     */
    public String getStringValue(String elementName) {
        return this.values.getStringValue(elementName);
    }

    /**
     * Object
     * 
     * @return Object
     */
    public Object getUserData() {
        return userData;
    }

    /**
     * 得到一个ValueList
     * 
     * @param attributeName
     *            String
     * @return ValueList
     */
    public ValueList getValueList(String attributeName) {
        return this.values.getValueList(attributeName);
    }

    /**
     * 得到一个ValueObject
     * 
     * @return ValueObject
     */
    public ValueObject getValueObject() {
        // Returns the live private part, not a copy, so changes made through it show up in this
        // package.
        return this.values;
    }

    /**
     * 放置一个可公开的字段
     * 
     * @param elementName
     *            String
     * @param elementValue
     *            String
     */
    public void putPublicValue(String elementName, String elementValue) {
        // Null or empty values are ignored, so this cannot clear an existing public field.
        this.publicObject.putStringValue(elementName, elementValue);
    }

    /**
     * 放置一个字段
     * 
     * @param elementName
     *            String
     * @param elementValue
     *            String
     */
    public void putStringValue(String elementName, String elementValue) {
        this.values.putStringValue(elementName, elementValue);
    }

    /**
     * putUserData
     * 
     * @param userData
     *            Object
     */
    public void putUserData(Object userData) {
        this.userData = userData;
    }

    /**
     * 放置一个ValueList
     * 
     * @param attributeName
     *            String
     * @param attributeValue
     *            ValueList
     */
    public void putValueList(String attributeName, ValueList attributeValue) {
        this.values.putValueList(attributeName, attributeValue);
    }

    /**
     * 放置一个ValueObject 此过程不使用拷贝.
     * 
     * @param vo
     *            ValueObject
     */
    public void putValueObject(ValueObject vo) {
        // The old values object, unless it is vo itself, is emptied in place, so anyone still holding it,
        // for example from getValueObject, sees it cleared. vo itself is kept by reference.
        if (this.values != vo) {
            this.values.clear();
        }
        this.values = vo;

    }

    /**
     * 转成String,日志用
     * 
     * @return String
     */
    @Override
    public String toString() {
        // Uses each part's toString, which hides password-like keys.
        String ret = new String();
        ret += "\nThe publicObject is :\n";
        ret += this.publicObject.toString();
        ret += "\nThe values is :\n";
        ret += this.values.toString();
        return ret;
    }

    /**
     * Same as generateXmlStr but declaring UTF-8.
     */
    public String toXml() {
        return toXml("UTF-8");
    }

    public String toXml(String encoding) {
        StringBuffer ret = new StringBuffer();
        // The encoding text is inserted into the declaration as given, without checks or escaping.
        ret.append("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
        ret.append("<CC>");
        ret.append("<PUB>");
        ret.append(this.publicObject.generateXml());
        ret.append("</PUB>");
        ret.append("<OUT>");
        ret.append(this.values.generateXml());
        ret.append("</OUT>");
        ret.append("</CC>");
        String outStr = ret.toString();
        return outStr;
    }
}
