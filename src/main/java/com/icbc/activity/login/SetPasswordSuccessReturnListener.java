/*
 * Click handler for the success screen's return button; it runs the same proceed step that the
 * back key triggers.
 */
package com.icbc.activity.login;

import android.view.View;

class SetPasswordSuccessReturnListener implements View.OnClickListener {

    final SetPasswordSuccessActivity activity;

    SetPasswordSuccessReturnListener(SetPasswordSuccessActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.proceed();
    }

}
