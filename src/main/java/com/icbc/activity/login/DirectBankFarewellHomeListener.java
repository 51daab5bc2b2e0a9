/*
 * Click handler that sends the user home through the farewell activity's navigationService; that
 * field must be set before any click arrives.
 */
package com.icbc.activity.login;

import android.view.View;

class DirectBankFarewellHomeListener implements android.view.View.OnClickListener {
    final DirectBankFarewellActivity activity;

    DirectBankFarewellHomeListener(DirectBankFarewellActivity directbankfarewellactivity) {
        super();
        activity = directbankfarewellactivity;

    }

    public void onClick(View view) {
        activity.navigationService.goHome();

    }

}
