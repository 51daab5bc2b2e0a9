/*
 * Closes the contact screen on click, first reporting RESULT_OK to whichever activity started it.
 */
package com.icbc.activity.contact;

import android.app.Activity;
import android.view.View;

class ContactCloseClickListener implements View.OnClickListener {

    final ContactActivity activity;

    ContactCloseClickListener(final ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // The result has to be set before finish() for the caller to receive RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

}
