/*
 * Does nothing until both the list and the adapter exist. Then it sets transcript mode 1
 * (TRANSCRIPT_MODE_NORMAL) and saves the child count and the first visible position into the
 * static recordSeconds and maxRecordSeconds.
 */
package com.icbc.im.ui.activity.chat;

final class ScrollStateSaver implements Runnable {
    final BaseChatActivity activity;
    
    ScrollStateSaver(final BaseChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        if (this.activity.listView != null && this.activity.messageAdapter != null) {
            this.activity.listView.setTranscriptMode(1);
            BaseChatActivity.recordSeconds = this.activity.listView.getChildCount();
            BaseChatActivity.maxRecordSeconds = this.activity.listView.getFirstVisiblePosition();
        }
    }
}
