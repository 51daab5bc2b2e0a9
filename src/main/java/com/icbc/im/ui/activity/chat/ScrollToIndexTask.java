/*
 * Selects the given list position when run. formatTime posts it with listView.post, so it runs
 * later on the UI thread.
 */
package com.icbc.im.ui.activity.chat;

// 滚动到指定位置
final class ScrollToIndexTask implements Runnable {
    final PublicChatActivity activity;
    final int position;

    ScrollToIndexTask(PublicChatActivity activity,
            int position) {
        this.activity = activity;
        this.position = position;
    }

    public void run() {
        this.activity.listView.setSelection(this.position);
    }
}
