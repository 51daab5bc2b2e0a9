/*
 * Positive-button handler for the ID type prompt. It resends ChangeInitialPwdOp carrying only
 * pageMark "7", with no form fields, and SetPrevMessageRetryCallback routes the reply into
 * handleResult.
 */
package com.icbc.activity.login;

import android.content.DialogInterface;

import com.icbc.pojo.HttpReqEntity;

import java.util.HashMap;

class SetPrevMessageDialogYesListener implements android.content.DialogInterface.OnClickListener {
    final SetPrevMessageActivity activity;

    SetPrevMessageDialogYesListener(SetPrevMessageActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        HashMap hashmap = new HashMap();
        hashmap.put("pageMark", "7");

        HttpReqEntity httpreqinfo = new HttpReqEntity("ChangeInitialPwdOp", hashmap);

        activity.doAsync(httpreqinfo, new SetPrevMessageRetryCallback(this));

    }

}
