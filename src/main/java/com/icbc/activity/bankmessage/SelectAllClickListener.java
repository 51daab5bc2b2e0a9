/*
 * Toggles the select-all checkbox in delete mode and applies its new state to every row. Each row
 * map's "checkFlag" is set to "true" or "false", the strings that getView and
 * DeleteSelectedClickListener compare against. The adapter is then notified so the visible
 * checkboxes redraw.
 */
package com.icbc.activity.bankmessage;

import android.view.View;

import com.androidquery.AQuery;
import com.icbc.directbank.R;

import java.util.HashMap;
import java.util.Iterator;

class SelectAllClickListener implements View.OnClickListener {

    final BankMessageListActivity activity;

    SelectAllClickListener(BankMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // The flag records the box's state after the toggle: true only when it has just been
        // checked.
        boolean isChecked = false;
        if (activity.aQuery.id(R.id.select_all_checkbox).isChecked()) {
            ((AQuery) activity.aQuery.id(R.id.select_all_checkbox)).checked(false);
        } else {
            ((AQuery) activity.aQuery.id(R.id.select_all_checkbox)).checked(true);
            isChecked = true;
        }

        Iterator<HashMap<String, String>> allData = activity.adapter.getItems().iterator();

        while (allData.hasNext()) {
            HashMap<String, String> iter = allData.next();
            iter.put("checkFlag", String.valueOf(isChecked));
        }

        activity.adapter.notifyDataSetChanged();
    }
}
