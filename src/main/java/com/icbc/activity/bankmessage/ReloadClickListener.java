/*
 * Click handler that takes the owning activity out of delete mode, the same step that follows a
 * successful bulk deletion.
 */
package com.icbc.activity.bankmessage;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

    final BankMessageListActivity activity;

    ReloadClickListener(BankMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exitDeleteMode();
    }
}
