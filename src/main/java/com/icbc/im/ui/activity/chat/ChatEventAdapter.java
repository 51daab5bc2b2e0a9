/*
 * Keeps the chat activity it was built with and implements BindListener without declaring any
 * methods of its own.
 */
package com.icbc.im.ui.activity.chat;

import com.icbc.core.listener.BindListener;

final class ChatEventAdapter implements BindListener {
    final BaseChatActivity activity;
    
    ChatEventAdapter(final BaseChatActivity activity) {
        this.activity = activity;
    }

}
