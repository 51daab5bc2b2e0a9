/*
 * Closes the activity when the positive button is clicked on the alert that AuthResultCallback
 * shows after a failed ForwardFlag check.
 */
package com.icbc.im.ui.activity.logon;

import android.content.DialogInterface;

class PermissionDialogListener implements DialogInterface.OnClickListener {
    final AuthResultCallback outer;

    PermissionDialogListener(AuthResultCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        outer.activity.finish();
    }
}
