/*
 * Click handler that ends the bank notice list, setting result -1 (RESULT_OK) before finishing.
 */
package com.icbc.activity.login;

import android.view.View;

class BankNoticeCloseListener implements View.OnClickListener {
    final BankNoticeListActivity activity;

    BankNoticeCloseListener(BankNoticeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.setResult(-1);
        this.activity.finish();
    }
}
