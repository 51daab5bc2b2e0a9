/*
 * Click handler for the bottom delete button: every click asks the activity to delete the messages
 * currently selected.
 */
package com.icbc.im.ui.activity.chat;

import android.view.View;

// 底部删除按钮点击事件
final class ChatActionClickListener implements View.OnClickListener {
    final PublicChatActivity activity;

    ChatActionClickListener(PublicChatActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // 删除选择的消息
        activity.deleteSelected();
    }
}
