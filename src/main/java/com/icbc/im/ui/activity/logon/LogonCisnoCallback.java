/*
 * Success callback for the cisno request. It stores the CISNO and ICBCUserid values in static
 * fields, sets bankConnected, and calls onCisnoReceived on the owner's context. That context must
 * be a LogonWapActivity for the cast to succeed.
 */
package com.icbc.im.ui.activity.logon;

import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpCallback;

/**
 * 获取cisno HTTP回调
 */
class LogonCisnoCallback implements HttpCallback {
    final CisnoRequestTask outer;

    LogonCisnoCallback(CisnoRequestTask outer) {
        this.outer = outer;
    }

    @Override
    public void onCallBack(HttpRespEntity ret) {
        LogonWapActivity.cisno = ret.getStringValue("CISNO");
        LogonWapActivity.icbcUserId = ret.getStringValue("ICBCUserid");

        // 标志为已连接手机银行
        LogonWapActivity.bankConnected = true;
        ((LogonWapActivity) outer.owner.context).onCisnoReceived();
    }
}
