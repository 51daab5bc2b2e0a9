/*
 * Forwards only LoginSuccess, as an empty message with what 0 to the callback handler. Every other
 * login result, including MainAcctError, is dropped without action.
 */
package com.icbc.service;

import android.os.Handler;
import android.os.Message;

// LoginSuccess 后通知回调
class LoginSuccessHandler extends Handler {
    final ICBCNavigationService service;
    final Handler callbackHandler;
    LoginSuccessHandler(ICBCNavigationService s, Handler h) {
        this.service = s; this.callbackHandler = h;
    }
    @Override
    public void handleMessage(Message resultMsg) {
        switch ((ICBCLoginService.LoginResult) resultMsg.obj) {
            case LoginSuccess:
                callbackHandler.sendEmptyMessage(0);
                break;
        }
    }
}
