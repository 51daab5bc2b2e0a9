/*
 * Handles a successful message-sync response by copying each entry of the "iNotificationMsgList"
 * list in the response data into the message store. Each entry's ID, CONTENT and SAVEDATE are
 * stored and the message is marked unread with flag "0". The activity's list is refreshed
 * afterwards in every case, including when the list is missing or empty.
 */
package com.icbc.activity.bankmessage;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;

class MessageSyncCallback implements HttpCallback {

    final BankMessageListActivity activity;

    MessageSyncCallback(BankMessageListActivity activity) {
        this.activity = activity;
    }


    @Override
    @SuppressWarnings("unchecked")
    public void onCallBack(HttpRespEntity result) {
        ArrayList iNotificationMsgList = (ArrayList<HashMap<?, ?>>) result.getOpdata().get("iNotificationMsgList");
        if (iNotificationMsgList != null && iNotificationMsgList.size() > 0) {
            for (int i = 0; i < iNotificationMsgList.size(); i++) {
                HashMap temp = (HashMap) iNotificationMsgList.get(i);
                this.activity.messageStore.insertMessage((String) temp.get("ID"), (String) temp.get("CONTENT"), "0", (String) temp.get("SAVEDATE"));
            }
        }
        activity.refreshList();
    }
}
