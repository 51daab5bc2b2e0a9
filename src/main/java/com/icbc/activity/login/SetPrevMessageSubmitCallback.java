/*
 * Handles the reply to the form submission by reading iPhoneFlag from opdata and passing it, with
 * opdata and the full result map, to handleResult, the same path the retry callback takes.
 */
package com.icbc.activity.login;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;

import java.util.HashMap;

class SetPrevMessageSubmitCallback implements HttpCallback {

    final SetPrevMessageSubmitListener submitListener;

    SetPrevMessageSubmitCallback(SetPrevMessageSubmitListener submitListener) {
        super();
        this.submitListener = submitListener;
    }

    @Override
    public void onCallBack(HttpRespEntity httpRespEntity) {
        HashMap opdata = httpRespEntity.getOpdata();
        String iPhoneFlag = (String) opdata.get("iPhoneFlag");

        submitListener.activity.handleResult(iPhoneFlag, opdata, httpRespEntity.getResultHashMap());
    }
}
