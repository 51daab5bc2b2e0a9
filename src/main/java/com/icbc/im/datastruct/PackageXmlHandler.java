/*
 * Tracks SAX events with a small amount of state: section is the current PUB or OUT object, list
 * and listName describe the open list element, row is the open RC row, and text collects the
 * current element's characters. Each element's end decides where its value goes: into the row,
 * into the section, or, when the list element itself closes, the finished list goes into the
 * section.
 */
package com.icbc.im.datastruct;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads &lt;CC&gt;&lt;PUB&gt;..&lt;/PUB&gt;&lt;OUT&gt;..&lt;/OUT&gt;&lt;/CC&gt; into a ValuePackage:
 * PUB fields into publicObject, OUT fields into values; an element with list="yes" holds &lt;RC&gt;
 * rows and becomes a ValueList.
 */
public class PackageXmlHandler extends DefaultHandler {
	private final ValuePackage target;
	private ValueObject section;
	private ValueList list;
	private String listName;
	private ValueObject row;
	private final StringBuilder text = new StringBuilder();

	public PackageXmlHandler(ValuePackage target) {
		this.target = target;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Text is cleared at each element start, so a field's value holds only its own characters.
		text.setLength(0);
		if ("PUB".equals(qName)) {
			section = target.publicObject;
		} else if ("OUT".equals(qName)) {
			section = target.values;
		} else if (section != null && list == null && "yes".equals(attributes.getValue("list"))) {
			list = new ValueList();
			listName = qName;
		} else if (list != null && "RC".equals(qName)) {
			row = new ValueObject();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The parser may split one text run over several calls, so the characters are appended.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if ("PUB".equals(qName) || "OUT".equals(qName)) {
			section = null;
		} else if (list != null && qName.equals(listName)) {
			section.putValueList(listName, list);
			list = null;
		} else if (row != null && "RC".equals(qName)) {
			list.addValueObject(row);
			row = null;
		} else if (row != null) {
			row.putStringValue(qName, text.toString());
		} else if (section != null && list == null) {
			section.putStringValue(qName, text.toString());
		}
		text.setLength(0);
	}
}
