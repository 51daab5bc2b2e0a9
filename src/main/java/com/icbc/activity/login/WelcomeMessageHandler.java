/*
 * Shows the same fixed download-success alert for every message it receives and ignores the
 * message contents. It is built with the no-argument Handler constructor, so it is bound to the
 * looper of the thread that creates it.
 */
package com.icbc.activity.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.icbc.view.ICBCDialog;

class WelcomeMessageHandler extends Handler {
    final WelcomeActivity activity;

    WelcomeMessageHandler(WelcomeActivity welcomeactivity) {
        super();
        activity = welcomeactivity;

    }

    @Override
    public void handleMessage(Message msg2) {
        ICBCDialog.createAlertDialog((Context) activity.thisActivity, "U盾驱动下载成功。")
                .show();
    }
}
