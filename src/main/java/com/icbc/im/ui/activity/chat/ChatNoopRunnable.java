package com.icbc.im.ui.activity.chat;

/**
 * The recording's timer: each run takes a clip and shows the time (BaseChatActivity.recordClip).
 */
final class ChatNoopRunnable implements Runnable {
    final BaseChatActivity activity;
    ChatNoopRunnable(final BaseChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        this.activity.recordClip();
    }
}
