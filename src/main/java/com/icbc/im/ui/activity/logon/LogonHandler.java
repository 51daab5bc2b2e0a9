/*
 * Receives login result messages. It reads a serializable "result" map from the message data and a
 * LoginResult from msg.obj, then switches on the result, and every case breaks without further
 * action.
 */
package com.icbc.im.ui.activity.logon;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

class LogonHandler extends Handler {
    final LogonWapActivity activity;

    LogonHandler(LogonWapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        @SuppressWarnings("unused")
        HashMap<String, Object> result = (HashMap<String, Object>) msg
                .getData().getSerializable("result");
        // msg.obj must hold an ICBCLoginService.LoginResult for this cast to succeed.
        ICBCLoginService.LoginResult loginRet = (ICBCLoginService.LoginResult) msg.obj;

        switch (loginRet) {
            case LoginSuccess:
                break;
            case MainAcctError:
                break;
            default:
                break;
        }
    }
}
