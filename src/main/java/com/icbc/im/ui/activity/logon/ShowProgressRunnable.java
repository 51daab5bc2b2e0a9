/*
 * Shows a progress dialog with the given message and creates it through ProgressDialogFactory only
 * when the activity has none, so repeated runs reuse one dialog.
 */
package com.icbc.im.ui.activity.logon;

import com.icbc.im.ui.dialog.ProgressDialogFactory;

class ShowProgressRunnable implements Runnable {
    final LogonWapActivity activity;
    final String message;

    ShowProgressRunnable(LogonWapActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // An existing dialog keeps its earlier message; this message is used only when a new
        // dialog is created.
        if (activity.progressDialog == null) {
            activity.progressDialog = ProgressDialogFactory
                    .create(activity, null, message, true, true);
        }
        activity.progressDialog.show();
    }
}
