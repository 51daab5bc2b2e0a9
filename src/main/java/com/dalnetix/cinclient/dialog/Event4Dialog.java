/*
 * Listener of one peer's dialog; the handlers find it as the Event field of a dialog or a group,
 * so group traffic arrives here too.
 */
package com.dalnetix.cinclient.dialog;

/**
 * What one peer sends: messages of every kind, images, voices and files.
 */
public interface Event4Dialog {
	void onMessageReceived(ClientMessage msg);

	void onCardMessageReceived(ClientMessage msg, long userId, String name, String mobile);

	void onEmoticonReceived(ClientMessage msg, byte[] emoticonId);

	void onICBCMessageReceived(ClientMessage msg, String title, byte[] payload);

	void onKissMessageReceived(ClientMessage msg);

	void onLoactionMessageReceived(ClientMessage msg, long longitude, long latitude);

	void onRichTextMessageReceived(ClientMessage msg, String content);

	void onImageReceived(ClientImage image);

	void onScratchCardImageReceived(ClientImage image);

	/**
	 * Called only for the announcement (event 1); clips and the end go to ClientVoice by message
	 * id instead.
	 */
	void onVoiceReceived(ClientVoice voice);

	/**
	 * Chosen when the offer has no header 10 or its value is not 1.
	 */
	void onFileReceived(ClientFile file);

	/**
	 * Chosen when header 10 of the offer equals 1.
	 */
	void onVideoFileReceived(ClientFile file);

	void onMultipleMessageReceived(ClientMessage msg, ClientImage image, boolean scratchCard);

	void onMultipleMessageReceived(ClientMessage msg, ClientVoice voice);

	void onMultipleMessageReceived(ClientMessage msg, ClientFile file);

	void onMultipleMessageVideoReceived(ClientMessage msg, ClientFile file);
}
