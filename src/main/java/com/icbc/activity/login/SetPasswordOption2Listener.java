/*
 * Dialog button handler that calls requestPageChange(0, 2) on the set-password activity; it
 * differs from the option 1 handler only in the second argument.
 */
package com.icbc.activity.login;

import android.content.DialogInterface;

class SetPasswordOption2Listener implements android.content.DialogInterface.OnClickListener {
    final SetPasswordActivity activity;

    SetPasswordOption2Listener(SetPasswordActivity setpasswordactivity) {
        super();
        activity = setpasswordactivity;
        
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        activity.requestPageChange(0, 2);

    }
}
