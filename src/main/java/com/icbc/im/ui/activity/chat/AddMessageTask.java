/*
 * Appends one incoming message to the activity's message list and refreshes the adapter.
 * ChatMessageListener posts it with runOnUiThread, so both steps run on the UI thread.
 */
package com.icbc.im.ui.activity.chat;

import com.icbc.im.datastruct.message.BaseMessage;

final class AddMessageTask implements Runnable {
    final ChatMessageListener listener;
    final BaseMessage message;

    AddMessageTask(ChatMessageListener listener,
            BaseMessage message) {
        this.listener = listener;
        this.message = message;
    }

    public void run() {
        listener.activity.messages.add(message);
        listener.activity.messageAdapter.notifyDataSetChanged();
    }
}
