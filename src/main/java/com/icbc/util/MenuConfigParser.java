/*
 * Walks the XML with a pull parser. At every start tag that has an id attribute, at any nesting
 * depth, it records all of that tag's attributes, id included, under the id.
 */
package com.icbc.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;

// 门户注入菜单配置：每个带 id 属性的元素按 id 存其全部属性；内容为空或格式错误时返回 null
public class MenuConfigParser {

	public static HashMap<String, HashMap<String, Object>> parse(String xml) {
		if (xml == null || xml.trim().length() == 0)
			return null;
		HashMap<String, HashMap<String, Object>> menus = new HashMap<String, HashMap<String, Object>>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String id = event == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "id") : null;
				if (id == null)
					continue;
				HashMap<String, Object> attrs = new HashMap<String, Object>();
				for (int i = 0; i < parser.getAttributeCount(); i++)
					attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				// A later element with the same id replaces the earlier one's attributes.
				menus.put(id, attrs);
			}
		} catch (Exception e) {
			AppLogger.logError(e);
			return null;
		}
		return menus;
	}
}
