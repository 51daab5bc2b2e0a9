/*
 * Dialog button handler that finishes the owning activity, closing the message list when the
 * button is pressed.
 */
package com.icbc.activity.bankmessage;

import android.content.DialogInterface;

class DismissAndCloseListener implements DialogInterface.OnClickListener {

    final BankMessageListActivity activity;

    DismissAndCloseListener(BankMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        this.activity.thisActivity.finish();
    }
}
