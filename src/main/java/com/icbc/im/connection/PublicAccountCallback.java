/*
 * Handles a successful bind request from IMManager.sendBindRequest. It clears IMManager's flag,
 * saves the account items passed to sendBindRequest through the session manager, and posts message
 * what=5 with obj true to the host handler.
 */
package com.icbc.im.connection;

import android.os.Message;

import com.icbc.im.application.AppContext;
import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpCallback;

import java.util.ArrayList;

class PublicAccountCallback implements HttpCallback {
    final IMManager manager;
    final ArrayList list;

    PublicAccountCallback(IMManager imManager, ArrayList list) {
        this.manager = imManager;
        this.list = list;
    }

    @Override
    public void onCallBack(HttpRespEntity entity) {
        // This goes through the singleton rather than the manager field; both are the same object
        // when the request came from getInstance.
        IMManager.getInstance().setFlag(false);
        AppContext.getInstance().getSessionManager().saveMessages(list);
        Message msg = Message.obtain();
        msg.what = 5;
        msg.obj = true;
        // This uses the handler stored by initIM, just as FailureCallback does for the false
        // result.
        manager.handler.sendMessage(msg);
    }
}
