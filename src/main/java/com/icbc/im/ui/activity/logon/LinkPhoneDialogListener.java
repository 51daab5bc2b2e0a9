/*
 * Closes the activity when the positive button is clicked on the alert shown by
 * LinkPhoneFailureCallback.
 */
package com.icbc.im.ui.activity.logon;

import android.content.DialogInterface;

class LinkPhoneDialogListener implements DialogInterface.OnClickListener {
    final LinkPhoneFailureCallback outer;

    LinkPhoneDialogListener(LinkPhoneFailureCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        outer.activity.finish();
    }
}
