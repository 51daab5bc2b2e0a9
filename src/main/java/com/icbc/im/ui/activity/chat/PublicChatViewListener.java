package com.icbc.im.ui.activity.chat;

import com.icbc.im.ui.chatview.ChatViewActions;

// chat view动作条动作实现
final class PublicChatViewListener implements ChatViewActions {
    final PublicChatActivity activity;

    PublicChatViewListener(PublicChatActivity activity) {
        this.activity = activity;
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
    public void onImageSelected(String path) {
        activity.openImageProcessor(path);
    }

    public void onRecordStart() {
        activity.startRecording();
    }

    /**
     * Stops through the handler (21), which sends the recorded clips as a voice message.
     */
    public void onRecordStop() {
        activity.handler.sendEmptyMessage(21);
    }
}
