package com.icbc.im.datastruct;

/** Data that writes itself as XML. */
public interface XmlConvertible {
	String generateXml();
}
