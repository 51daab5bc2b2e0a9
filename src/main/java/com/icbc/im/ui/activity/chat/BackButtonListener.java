/*
 * A click on the back area first leaves message selection mode if it is on. Only when selection
 * mode is already off does the click close the activity.
 */
package com.icbc.im.ui.activity.chat;

import android.view.View;

// 返回按钮点击事件
final class BackButtonListener implements View.OnClickListener {
    final PublicChatActivity activity;

    BackButtonListener(PublicChatActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (activity.isSelectMode) {
            activity.exitSelectMode();
        } else {
            activity.finish();
        }
    }
}
