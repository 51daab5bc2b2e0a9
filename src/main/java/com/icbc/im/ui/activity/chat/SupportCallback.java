/*
 * Refresh hook attached to the message list in initAdapter. Each refresh calls the activity's
 * refreshMessages.
 */
package com.icbc.im.ui.activity.chat;

import com.icbc.im.ui.support.SupportListener;

// support回调
final class SupportCallback implements SupportListener {
    final PublicChatActivity activity;

    SupportCallback(PublicChatActivity activity) {
        this.activity = activity;
    }

    public void onRefresh() {
        activity.refreshMessages();
    }
}
