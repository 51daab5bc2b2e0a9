/*
 * Error callback for the cisno request. It resets the static logon state, hides the progress
 * dialog, and shows a toast. Unlike the alert-based error paths, it leaves the activity open.
 */
package com.icbc.im.ui.activity.logon;

import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpErrorCallback;
import com.icbc.im.utils.android.ToastUtils;

/**
 * 登录失败回调
 */
class LogonFailureCallback implements HttpErrorCallback {
    final CisnoRequestTask outer;

    LogonFailureCallback(CisnoRequestTask outer) {
        this.outer = outer;
    }

    @Override
    public void onCallBack(HttpRespEntity ret) {
        LogonWapActivity.resetLogon();
        ((LogonWapActivity) outer.owner.context).hideProgress();
        ToastUtils.show(outer.owner.context, "\u767b\u5f55\u5931\u8d25\uff01");
    }
}
