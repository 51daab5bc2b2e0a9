/*
 * Hides the footer panel when a touch ends (action 1, MotionEvent.ACTION_UP). Returning false
 * leaves the event to the touched view's own handling.
 */
package com.icbc.im.ui.activity.chat;

import android.view.MotionEvent;
import android.view.View;

final class ChatTouchListener implements View.OnTouchListener {
    final BaseChatActivity activity;
    ChatTouchListener(final BaseChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        if (motionEvent.getAction() == 1) {
            this.activity.footerView.hidePanel();
        }
        return false;
    }
}
