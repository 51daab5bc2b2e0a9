/*
 * Selects the item one before the given position when run. Position 5 selects index 4, and
 * position 0 would pass -1.
 */
package com.icbc.im.ui.activity.chat;

final class ScrollToPreviousTask implements Runnable {
    final BaseChatActivity activity;
    final int position;
    ScrollToPreviousTask(final BaseChatActivity activity, final int position) {
        this.activity = activity;
        this.position = position;
    }
    
    @Override
    public void run() {
        this.activity.listView.setSelection(this.position - 1);
    }
}
