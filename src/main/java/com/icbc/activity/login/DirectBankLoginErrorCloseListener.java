/*
 * Click handler that closes the login error screen, returning result -1 (RESULT_OK) to the
 * activity that started it.
 */
package com.icbc.activity.login;

import android.view.View;

class DirectBankLoginErrorCloseListener implements View.OnClickListener {
    final DirectBankLoginErrorActivity activity;

    DirectBankLoginErrorCloseListener(DirectBankLoginErrorActivity activity) {
        super();
        this.activity = activity;
        
    }

    public void onClick(View v) {
        activity.setResult(-1);
        activity.finish();
    }
}
