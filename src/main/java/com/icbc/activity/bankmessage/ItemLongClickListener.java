/*
 * Offers deletion of a single message on long press, but only in normal mode. It captures the
 * pressed row's map and shows a confirm dialog. The positive button deletes by that row's Id, and
 * the negative button only dismisses the dialog.
 */
package com.icbc.activity.bankmessage;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.icbc.view.ICBCDialog;

import java.util.HashMap;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final BankMessageListActivity activity;

    ItemLongClickListener(BankMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
        if (activity.mode == ListMode.Normal) {
            HashMap item = (HashMap) activity.adapter.getItem(arg2);
            AlertDialog dialog = ICBCDialog.createConfirmDialog(activity.thisActivity, "请确认是否删除该信息？");
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "删除", new ConfirmDeleteListener2(this, item));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DismissDialogListener(this));
            dialog.show();
        }

        // Returning true marks the long press as consumed in every mode, so no ordinary item click
        // is delivered for the same press.
        return true;
    }
}
