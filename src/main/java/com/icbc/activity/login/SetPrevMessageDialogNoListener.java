/*
 * Negative-button handler for the ID type prompt; it only dismisses the dialog, leaving the user
 * on the form to edit and resubmit.
 */
package com.icbc.activity.login;

import android.content.DialogInterface;

class SetPrevMessageDialogNoListener implements android.content.DialogInterface.OnClickListener {
    final SetPrevMessageActivity activity;

    SetPrevMessageDialogNoListener(SetPrevMessageActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();

    }
}
