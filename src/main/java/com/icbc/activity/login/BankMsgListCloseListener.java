/*
 * Click handler that closes the bank message list with result code -1 (RESULT_OK) and finishes the
 * activity it was built with.
 */
package com.icbc.activity.login;

import android.view.View;

/**
 * 关闭当前页面
 */
class BankMsgListCloseListener implements View.OnClickListener {
    final BankMsgListActivity activity;

    BankMsgListCloseListener(BankMsgListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(-1);
        activity.finish();
    }

}
