/*
 * Forwards the chat page's refresh event and its recording time-limit event straight to the
 * activity's onRefresh and onRecordTimeout.
 */
package com.icbc.im.ui.activity.chat;

import com.icbc.im.ui.chatview.ChatPageCallback;

final class ChatViewCallback implements ChatPageCallback {
    final BaseChatActivity activity;
    
    ChatViewCallback(final BaseChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onRefresh() {
        this.activity.onRefresh();
    }
    
    @Override
    public void onRecordTimeout() {
        this.activity.onRecordTimeout();
    }
}
