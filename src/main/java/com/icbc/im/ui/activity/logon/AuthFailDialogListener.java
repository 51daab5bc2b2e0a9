/*
 * Closes the activity when the positive button is clicked on the alert that AuthResultCallback
 * shows after a failed credential check.
 */
package com.icbc.im.ui.activity.logon;

import android.content.DialogInterface;

class AuthFailDialogListener implements DialogInterface.OnClickListener {
    final AuthResultCallback outer;

    AuthFailDialogListener(AuthResultCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        outer.activity.finish();
    }
}
