/*
 * Runnable that starts a login through the activity's login service.
 */
package com.icbc.im.ui.activity.logon;

/**
 * 调用登录
 */
class LogonLoginRunnable implements Runnable {
    final LogonWapActivity activity;

    LogonLoginRunnable(LogonWapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loginService.login();
    }
}
