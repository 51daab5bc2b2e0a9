/*
 * Smack calls parseIQ with the parser inside the notification element; the loop walks the events,
 * copies the text of the five known child tags into a new NotificationIQ, and returns it at the
 * closing notification tag.
 */
package com.icbc.push.androidpn;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 解析 &lt;notification xmlns="androidpn:iq:notification"&gt; 为 NotificationIQ
 */
public class NotificationIQProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		NotificationIQ notification = new NotificationIQ();
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("id".equals(name)) {
					// nextText consumes up to this child's end tag, so the next event is the
					// following sibling; unknown tags are skipped, though any elements inside them
					// are still visited.
					notification.setId(parser.nextText());
				} else if ("apiKey".equals(name)) {
					notification.setApiKey(parser.nextText());
				} else if ("title".equals(name)) {
					notification.setTitle(parser.nextText());
				} else if ("message".equals(name)) {
					notification.setMessage(parser.nextText());
				} else if ("uri".equals(name)) {
					notification.setUri(parser.nextText());
				}
			} else if ((eventType == XmlPullParser.END_TAG && "notification".equals(parser.getName()))
					|| eventType == XmlPullParser.END_DOCUMENT) {
				// Returning at END_DOCUMENT as well stops truncated input from looping forever;
				// fields that never appeared stay null.
				return notification;
			}
		}
	}
}
