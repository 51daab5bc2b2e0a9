/*
 * Forwards a successful device-token (I0041) response to IMManager.handleLogonResponse, which does
 * all the parsing and login setup.
 */
package com.icbc.im.connection;

import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpCallback;

class LogonCallback implements HttpCallback {
    final IMManager manager;

    LogonCallback(IMManager im) {
        this.manager = im;
    }

    @Override
    public void onCallBack(HttpRespEntity entity) {
        manager.handleLogonResponse(entity);
    }
}
