/*
 * Bottom select-all button: each click calls the activity's selectAll to select or deselect every
 * message.
 */
package com.icbc.im.ui.activity.chat;

import android.view.View;

// 底部全选按钮
final class ChatMoreClickListener implements View.OnClickListener {
    final PublicChatActivity activity;

    ChatMoreClickListener(PublicChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // 选择或取消选择所有消息
        activity.selectAll();
    }
}
