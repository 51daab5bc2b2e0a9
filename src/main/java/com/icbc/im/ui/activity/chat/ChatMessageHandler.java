/*
 * Dispatches recording steps by message code: 21 stops the recording, 22 shows the elapsed time
 * carried in msg.obj, and 23 cancels it. Other codes are ignored.
 */
package com.icbc.im.ui.activity.chat;

import android.os.Handler;
import android.os.Message;

final class ChatMessageHandler extends Handler {
    final BaseChatActivity activity;
    ChatMessageHandler(final BaseChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
        case 21:
            this.activity.stopRecording();
            break;
        case 22:
            // msg.obj must be an Integer here; null or any other type throws.
            this.activity.updateRecordTime((Integer) msg.obj);
            break;
        case 23:
            this.activity.cancelRecording();
            break;
        default:
            break;
        }
    }
}
