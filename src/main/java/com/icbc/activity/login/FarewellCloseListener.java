/*
 * Click handler that finishes the farewell screen through its thisActivity field, without setting
 * a result.
 */
package com.icbc.activity.login;

import android.view.View;

class FarewellCloseListener implements View.OnClickListener {
    final FarewellActivity activity;

    FarewellCloseListener(FarewellActivity activity) {
        super();
        this.activity = activity;
        
    }

    public void onClick(View v) {
        activity.thisActivity.finish();
    }
}
