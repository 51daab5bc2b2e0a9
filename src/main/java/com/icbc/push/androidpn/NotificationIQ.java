/*
 * Holds the five text fields of a push notification IQ packet; the provider fills them through the
 * setters, and getChildElementXML writes them back out as the child element whenever Smack
 * serialises the packet, as toXML does for logging.
 */
package com.icbc.push.androidpn;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 推送服务器下发的通知消息 &lt;notification xmlns="androidpn:iq:notification"&gt;
 */
public class NotificationIQ extends IQ {

	private String id;
	private String apiKey;
	private String title;
	private String message;
	private String uri;

	@Override
	public String getChildElementXML() {
		// Elements are always written in this order: id, apiKey, title, message, uri.
		StringBuilder buf = new StringBuilder("<notification xmlns=\"androidpn:iq:notification\">");
		append(buf, "id", id);
		append(buf, "apiKey", apiKey);
		append(buf, "title", title);
		append(buf, "message", message);
		append(buf, "uri", uri);
		return buf.append("</notification>").toString();
	}

	private static void append(StringBuilder buf, String name, String value) {
		// Null fields are left out rather than written empty, so a packet with only a title yields
		// the notification element with one title child; values are XML-escaped so characters such
		// as < or & cannot break the markup.
		if (value != null) {
			buf.append('<').append(name).append('>').append(StringUtils.escapeForXML(value)).append("</").append(name).append('>');
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
