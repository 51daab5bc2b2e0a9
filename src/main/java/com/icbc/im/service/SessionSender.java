package com.icbc.im.service;

import com.icbc.im.datastruct.message.ImageMessage;
import com.icbc.im.datastruct.message.TextMessage;

/** A chat that sends the user's text and images. */
public interface SessionSender {
	TextMessage createTextMessage(String text);

	ImageMessage createImageMessage(String cachePath, String imagePath, byte[] data, String messageId);
}
