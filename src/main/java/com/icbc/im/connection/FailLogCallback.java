/*
 * Handles a failed bind-status (I0018) request by logging the response's RetCode. It changes no
 * state.
 */
package com.icbc.im.connection;

import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpErrorCallback;
import com.icbc.im.utils.DebugLog;

class FailLogCallback implements HttpErrorCallback {
    final IMManager manager;

    FailLogCallback(IMManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCallBack(HttpRespEntity entity) {
        DebugLog.log("I0018===", "失败" + entity.getStringValue("RetCode"));

    }
}
