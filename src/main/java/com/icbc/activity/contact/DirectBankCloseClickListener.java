/*
 * Closes the direct-bank contact screen on click, first reporting RESULT_OK to the activity that
 * started it.
 */
package com.icbc.activity.contact;

import android.app.Activity;
import android.view.View;

class DirectBankCloseClickListener implements View.OnClickListener {

    final DirectBankContactActivity activity;

    DirectBankCloseClickListener(final DirectBankContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // The result has to be set before finish() for the caller to receive it.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

}
