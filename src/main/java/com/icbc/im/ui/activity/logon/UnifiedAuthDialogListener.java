/*
 * Closes the activity when the positive button is clicked on the alert shown by
 * UnifiedAuthErrorCallback.
 */
package com.icbc.im.ui.activity.logon;

import android.content.DialogInterface;

class UnifiedAuthDialogListener implements DialogInterface.OnClickListener {
    final UnifiedAuthErrorCallback outer;

    UnifiedAuthDialogListener(UnifiedAuthErrorCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        outer.activity.finish();
    }
}
