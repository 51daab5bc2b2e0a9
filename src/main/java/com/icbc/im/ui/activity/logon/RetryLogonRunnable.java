/*
 * Calls loginService.login again; AuthResultCallback posts it one second after a NeedLogInFlag of
 * "1".
 */
package com.icbc.im.ui.activity.logon;

class RetryLogonRunnable implements Runnable {
    final AuthResultCallback outer;

    RetryLogonRunnable(AuthResultCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.loginService.login();
    }
}
