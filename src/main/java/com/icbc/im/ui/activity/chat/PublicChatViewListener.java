package com.icbc.im.ui.activity.chat;

import com.icbc.im.ui.chatview.ChatViewActions;

// chat view动作条动作实现
final class PublicChatViewListener implements ChatViewActions {
    final PublicChatActivity activity;

    PublicChatViewListener(PublicChatActivity paramAnonymousActivity) {
        this.activity = paramAnonymousActivity;
    }

    public void onCameraClick() {
        activity.openCamera();
    }

    public void onGalleryClick() {
        activity.openGallery();
    }

    /**
     * The picked path is sent as a text message through openImageProcessor.
     */
    public void onImageSelected(String paramAnonymousString) {
        activity.openImageProcessor(paramAnonymousString);
    }

    /**
     * The recording callbacks are empty, so recording from the footer does nothing on this screen.
     */
    public void onRecordStart() {
    }

    public void onRecordStop() {
    }
}
