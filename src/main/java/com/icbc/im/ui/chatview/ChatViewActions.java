package com.icbc.im.ui.chatview;

/** Actions of the chat input bar. */
public interface ChatViewActions {
	void onCameraClick();

	void onGalleryClick();

	/** The text typed and sent. */
	void onImageSelected(String text);

	void onRecordStart();

	void onRecordStop();
}
