/*
 * OK handler for the deletion-success dialog. It takes the activity out of delete mode through the
 * DeleteSelectedClickListener that created it.
 */
package com.icbc.activity.bankmessage;

import android.content.DialogInterface;

class DeleteSuccessListener implements DialogInterface.OnClickListener {

    final DeleteSelectedClickListener outer;

    DeleteSuccessListener(DeleteSelectedClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        outer.activity.exitDeleteMode();
    }
}
