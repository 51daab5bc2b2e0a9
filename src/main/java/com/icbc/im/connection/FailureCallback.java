/*
 * Reports a failed bind request from IMManager.sendBindRequest to the host. It posts message
 * what=5 with obj false, the counterpart of PublicAccountCallback's true.
 */
package com.icbc.im.connection;

import android.os.Message;

import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpErrorCallback;

class FailureCallback implements HttpErrorCallback {
    final IMManager manager;

    FailureCallback(IMManager im) {
        this.manager = im;
    }

    @Override
    public void onCallBack(HttpRespEntity entity) {
        Message msg = Message.obtain();
        msg.what = 5;
        msg.obj = false;
        // This reads the handler stored by IMManager.initIM, so initIM must have run before the
        // request was sent.
        manager.handler.sendMessage(msg);
    }
}
