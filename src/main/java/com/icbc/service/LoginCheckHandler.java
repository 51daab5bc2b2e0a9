/*
 * Ignores the message content and calls goBack on the owner's service whenever it is signalled.
 */
package com.icbc.service;

import android.os.Handler;
import android.os.Message;

// 登录结果 → goBack
class LoginCheckHandler extends Handler {
    final MenuLoginRunnable owner;
    LoginCheckHandler(MenuLoginRunnable o) { this.owner = o; }
    @Override
    public void handleMessage(Message msg) {
        owner.service.goBack();
    }
}
