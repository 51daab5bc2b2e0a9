package com.icbc.im.ui.activity.chat;

import com.icbc.im.datastruct.MessageListener;
import com.icbc.im.datastruct.message.BaseMessage;
import com.icbc.im.datastruct.message.VoiceMessage;
import com.icbc.im.utils.android.AppUtils;

// 消息监听接口实现
final class ChatMessageListener implements MessageListener {
    final PublicChatActivity activity;

    ChatMessageListener(PublicChatActivity activity) {
        this.activity = activity;
    }

    /**
     * The adapter is only touched on the UI thread, so the refresh is posted with runOnUiThread.
     */
    public void onMessageRemoved(BaseMessage baseMessage) {
        activity.runOnUiThread(new RefreshAdapterTask(this));
    }

    /**
     * Voice playback callbacks are ignored on this screen.
     */
    public void onVoice(VoiceMessage voiceMessage) {
    }

    public void onVoiceData(VoiceMessage voiceMessage, byte[] data) {
    }

    public void onMessage(BaseMessage message) {
        // 在UI主线程中执行run()
        activity.runOnUiThread(new AddMessageTask(this, message));
        // 应用是否可见
        if (AppUtils.isForeground(activity)) {
            // 标识为阅读过消息
            activity.session.markAllRead();
        }
    }

    /**
     * While recording, buffered clips in voiceData are sent in order and then cleared. If
     * recording has already ended, the end marker is sent at once and isRecording is reset.
     */
    public void onVoiceStatus(VoiceMessage voiceMessage, boolean recording) {
        activity.isRecordingVoice = recording;
        if (activity.isRecordingVoice) {
            for (int i = 0; i < activity.voiceData.size(); i++) {
                voiceMessage.sendClip(activity.voiceData.get(i));
            }
            activity.voiceData.clear();
            if (activity.isRecordEnded) {
                voiceMessage.sendEnd();
                activity.isRecordingVoice = false;
            }
        }
    }
}
