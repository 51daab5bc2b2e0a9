/*
 * Refreshes the message list after a removal. ChatMessageListener posts this task to the UI
 * thread.
 */
package com.icbc.im.ui.activity.chat;

final class RefreshAdapterTask implements Runnable {
    final ChatMessageListener listener;

    RefreshAdapterTask(ChatMessageListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.activity.messageAdapter.notifyDataSetChanged();
    }
}
