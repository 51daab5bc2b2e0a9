/*
 * Positive-button handler for the long-press delete dialog. It asks the activity to remove the
 * message whose "Id" is stored in the row map captured when the dialog was built.
 */
package com.icbc.activity.bankmessage;

import android.content.DialogInterface;

import java.util.HashMap;

class ConfirmDeleteListener2 implements DialogInterface.OnClickListener {

    final HashMap item;
    final ItemLongClickListener outer;

    ConfirmDeleteListener2(ItemLongClickListener outer,
                           HashMap item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        this.outer.activity.removeMessageById((String) this.item.get("Id"));
    }
}
