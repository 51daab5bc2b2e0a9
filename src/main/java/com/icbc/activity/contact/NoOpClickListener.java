/*
 * Click listener whose onClick has no effect, so a view can be given a listener that does nothing.
 */
package com.icbc.activity.contact;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {

    final DirectBankContactActivity activity;

    NoOpClickListener(final DirectBankContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // do nothing
    }

}
