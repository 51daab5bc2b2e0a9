/*
 * Turns a login result into the next step. On LoginSuccess it sends an empty message with what 0
 * to the callback handler, and on MainAcctError it delegates to the login service. Other results
 * do nothing.
 */
package com.icbc.service;

import android.os.Handler;
import android.os.Message;

// ensureLoggedIn 内部的登录结果
class LoginResultHandler extends Handler {
    final ICBCNavigationService service;
    final Handler callbackHandler;
    LoginResultHandler(ICBCNavigationService s, Handler h) {
        this.service = s; this.callbackHandler = h;
    }
    @Override
    public void handleMessage(Message resultMsg) {
        switch ((ICBCLoginService.LoginResult) resultMsg.obj) {
            case LoginSuccess:
                callbackHandler.sendEmptyMessage(0);
                break;
            case MainAcctError:
                service.activity.loginService.handleMainAcctError();
                break;
        }
    }
}
