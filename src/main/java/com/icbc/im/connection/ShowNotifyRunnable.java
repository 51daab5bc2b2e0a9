package com.icbc.im.connection;

import com.icbc.im.application.AppContext;
import com.icbc.im.event.UiEventBus;
import com.icbc.im.plugin.ICBCIMFloatWindowService;
import com.icbc.im.utils.DeviceUtil;
import com.icbc.im.utils.android.ActivityUtils;

class ShowNotifyRunnable implements Runnable {
    final MessageNotifier notifier;

    ShowNotifyRunnable(MessageNotifier messageNotifier) {
        this.notifier = messageNotifier;
    }

    @Override
    public void run() {
        int unreadCount = AppContext.getInstance().getSessionManager().getTotalUnread();
        if (unreadCount == 0) {
            ActivityUtils.cancelNotification();
        } else {
            String content = null;
            if ((MessageNotifier.currentMessage) != null) {
                content = notifier.buildNotificationText(MessageNotifier.currentMessage);
            }

            if (!DeviceUtil.isActivityOnTop(AppContext.getInstance().getContext(), "com.icbc.im.ui.activity.chat.PublicChatActivity")) {
                if ("true".equals(AppContext.getInstance().getUserSettings().notifyFlag)
                        || MessageNotifier.currentMessage.getTimestamp() == 90000002L) {
                    ActivityUtils.showNotification(unreadCount,
                            content, MessageNotifier.currentMessage);
                }
                ICBCIMFloatWindowService.updateSmallWindowTips();
            }
            UiEventBus.getInstance().post(50, 0x00100001, unreadCount);
        }
    }
}
