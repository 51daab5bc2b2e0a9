/*
 * Click handler that finishes the owning activity through its thisActivity reference, closing the
 * list screen.
 */
package com.icbc.activity.bankmessage;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final BankMessageListActivity activity;

    CloseClickListener(BankMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.thisActivity.finish();
    }
}
