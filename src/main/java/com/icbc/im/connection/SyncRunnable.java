/*
 * Runs a chat sync when the syncEnabled setting is on.
 */
package com.icbc.im.connection;

import com.icbc.im.application.AppContext;
import com.icbc.im.setting.ChatSettings;
import com.icbc.im.utils.android.ChatSyncUtil;

class SyncRunnable implements Runnable {
    final MessageNotifier notifier;

    SyncRunnable(MessageNotifier messageNotifier) {
        this.notifier = messageNotifier;
    }

    @Override
    public void run() {
        ChatSettings chatSettings = AppContext.getInstance().getSettingsManager()
                .syncSetting;
        // The setting is read each time run executes, so turning sync off stops the next run. The
        // notifier field is stored but plays no part in the check.
        if (chatSettings.syncEnabled) {
            ChatSyncUtil.getInstance().sync();
        }
    }
}
