package com.icbc.im.ui.activity.chat;

/**
 * Keeps the activity but does nothing when run.
 */
final class ChatNoopRunnable implements Runnable {
    final BaseChatActivity activity;
    ChatNoopRunnable(final BaseChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
    }
}
