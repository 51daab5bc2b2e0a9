/*
 * Handles a tap on a list row, with behaviour chosen by the activity's mode. In normal mode it
 * marks the message read in both the row map and the message store, recolours the tapped row, and
 * opens the detail screen with the message's id, text and date. In any other mode it toggles the
 * row's checkbox and copies the new state into "checkFlag", which DeleteSelectedClickListener
 * later reads.
 */
package com.icbc.activity.bankmessage;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.AQuery;
import com.icbc.directbank.R;

import java.util.HashMap;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final BankMessageListActivity activity;

    ItemClickListener(BankMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        HashMap item = (HashMap) activity.adapter.getItem(position);
        Intent i = new Intent(activity.thisActivity,
                BankMessageDetailActivity.class);
        String id = (String) item.get("Id");
        AQuery aq = new AQuery(view);
        if (activity.mode == ListMode.Normal) {
            i.putExtra("id", id);
            i.putExtra("content", (String) item.get("BankMessageInfo"));
            i.putExtra("date", (String) item.get("BankMessageDate"));
            // The map is updated so later rebinds in getView keep the default colour; the store
            // call persists the same read flag.
            item.put("BankMessageReadFlag", "1");
            activity.messageStore.updateReadFlag(id, "1");
            aq.id(R.id.left_txt).textColor(activity.getResources().getColor(R.color.text_color_default));
            aq.id(R.id.right_txt).textColor(activity.getResources().getColor(R.color.text_color_default));
            activity.startActivityForResult(i, 1);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (aq.id(R.id.checkbox).isChecked()) {
            aq.id(R.id.checkbox).checked(false);
            item.put("checkFlag", "false");
        } else {
            aq.id(R.id.checkbox).checked(true);
            item.put("checkFlag", "true");
        }
    }
}
