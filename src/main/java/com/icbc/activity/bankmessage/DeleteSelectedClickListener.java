/*
 * Deletes every row whose "checkFlag" is "true" while in delete mode. It gathers the checked maps
 * from the adapter's shared list. If none are checked, it shows an alert and stops. Otherwise it
 * hands them to the activity's removeMessages and shows a confirmation whose OK button leaves
 * delete mode through DeleteSuccessListener.
 */
package com.icbc.activity.bankmessage;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.icbc.view.ICBCDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class DeleteSelectedClickListener implements View.OnClickListener {

    final BankMessageListActivity activity;

    DeleteSelectedClickListener(BankMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        List<HashMap<String, String>> allData = activity.adapter.getItems();
        // Checked maps are collected into a separate list first, so removal never modifies allData
        // while it is being iterated.
        List list = new ArrayList();

        HashMap<String, String> allDatum;
        for (Iterator<HashMap<String, String>> iterator = allData.iterator(); iterator.hasNext(); ) {
            allDatum = iterator.next();
            if ("true".equals(allDatum.get("checkFlag"))) {
                list.add(allDatum);
            }
        }

        // With nothing checked, nothing is removed and the activity stays in delete mode.
        if (list.size() <= 0) {
            ICBCDialog.createAlertDialog((Context) activity.thisActivity, "请先选择要删除的信息。").show();
        } else {
            activity.removeMessages(list);
            AlertDialog dialog = ICBCDialog.createConfirmDialog(activity.thisActivity, "信息删除成功！");
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DeleteSuccessListener(this));
            dialog.show();
        }
    }
}
