/*
 * Implements ChatViewListener without methods of its own and only keeps the activity it was given.
 */
package com.icbc.im.ui.activity.chat;

final class DefaultChatViewListener implements com.icbc.im.ui.chatview.ChatViewListener {
    final BaseChatActivity activity;
    
    DefaultChatViewListener(final BaseChatActivity activity) {
        this.activity = activity;
    }
}
