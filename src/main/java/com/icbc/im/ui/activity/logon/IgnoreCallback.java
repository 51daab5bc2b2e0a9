/*
 * HTTP callback whose onCallBack discards the response; it stores the activity but never reads it.
 */
package com.icbc.im.ui.activity.logon;

import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpCallback;

/**
 * 不处理
 */
class IgnoreCallback implements HttpCallback {
    final LogonWapActivity activity;

    IgnoreCallback(LogonWapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallBack(HttpRespEntity parameter) {
        // do nothing
    }
}
