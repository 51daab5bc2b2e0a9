/*
 * Error callback that still refreshes the activity's list, so the list is reloaded even when the
 * request fails.
 */
package com.icbc.activity.bankmessage;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.ErrorCallback;

class RefreshCallback implements ErrorCallback {

    final BankMessageListActivity activity;

    RefreshCallback(BankMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(HttpRespEntity result) {
        this.activity.refreshList();
    }
}
