/*
 * Closes the activity when the positive button is clicked on the alert that LogonResultCallback
 * shows when SuccessFlag is not "1".
 */
package com.icbc.im.ui.activity.logon;

import android.content.DialogInterface;

class LogonResultDialogListener implements DialogInterface.OnClickListener {
    final LogonResultCallback outer;

    LogonResultDialogListener(LogonResultCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        outer.activity.finish();
    }
}
