/*
 * Dismisses the activity's progress dialog if one exists and sets the field to null, so a later
 * ShowProgressRunnable creates a new dialog.
 */
package com.icbc.im.ui.activity.logon;

class DismissProgressRunnable implements Runnable {
    final LogonWapActivity activity;

    DismissProgressRunnable(LogonWapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }
}
