/*
 * Handles the reply to the pageMark "7" retry request. It passes the reply's iPhoneFlag, opdata
 * and full result map to the activity's handleResult, which it reaches through the yes listener.
 */
package com.icbc.activity.login;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;

import java.util.HashMap;

class SetPrevMessageRetryCallback implements HttpCallback {

    final SetPrevMessageDialogYesListener yesListener;

    SetPrevMessageRetryCallback(SetPrevMessageDialogYesListener yesListener) {
        super();
        this.yesListener = yesListener;
    }

    @Override
    public void onCallBack(HttpRespEntity httprespinfo) {
        HashMap opdata = httprespinfo.getOpdata();
        String iPhoneFlag = (String) opdata.get("iPhoneFlag");

        yesListener.activity.handleResult(iPhoneFlag, opdata, httprespinfo.getResultHashMap());

    }

}
