/*
 * Cancel handler for the long-press delete dialog. It only dismisses the dialog, leaving the list
 * and the pressed row unchanged.
 */
package com.icbc.activity.bankmessage;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final ItemLongClickListener outer;

    DismissDialogListener(ItemLongClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        arg0.dismiss();
    }
}
