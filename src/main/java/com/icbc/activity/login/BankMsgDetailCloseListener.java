/*
 * Click handler that closes the bank message detail screen, returning result code -1
 * (Activity.RESULT_OK) to the activity that started it.
 */
package com.icbc.activity.login;

import android.view.View;

class BankMsgDetailCloseListener implements View.OnClickListener {
    final BankMsgDetailActivity activity;

    BankMsgDetailCloseListener(BankMsgDetailActivity bankmsgdetailactivity) {
        super();
        activity = bankmsgdetailactivity;
        
    }

    public void onClick(View view) {
        activity.setResult(-1);
        activity.finish();

    }

}
