/*
 * Dialog button handler that calls requestPageChange(0, 1) on the set-password activity; the
 * option 2 handler passes 0 and 2 instead.
 */
package com.icbc.activity.login;

import android.content.DialogInterface;

class SetPasswordOption1Listener implements android.content.DialogInterface.OnClickListener {
    final SetPasswordActivity activity;

    SetPasswordOption1Listener(SetPasswordActivity setpasswordactivity) {
        super();
        activity = setpasswordactivity;
        
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        activity.requestPageChange(0, 1);

    }

}
