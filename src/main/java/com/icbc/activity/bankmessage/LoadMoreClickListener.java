/*
 * Appends the next page of stored messages when the footer is tapped, passing the adapter's last
 * Id as the cursor and 10 as the page size. After refreshing the adapter, it removes the footer
 * once the shown row count equals the store's total. For example, 20 rows shown plus 5 returned
 * against a total of 25 gives 25 == 25, so the footer goes.
 */
package com.icbc.activity.bankmessage;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class LoadMoreClickListener implements View.OnClickListener {
    final BankMessageListActivity activity;

    LoadMoreClickListener(BankMessageListActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        ArrayList bankMsg = new ArrayList();
        bankMsg.addAll(activity.messageStore.queryMessages(this.activity.adapter.getLastId(), Integer.valueOf(10)));
        Iterator msg = bankMsg.iterator();

        while (msg.hasNext()) {
            HashMap itemData = (HashMap) msg.next();
            this.activity.adapter.addItem(itemData);
        }

        this.activity.adapter.notifyDataSetChanged();
        int count = this.activity.messageStore.countMessages();
        if (this.activity.adapter.getCount() == count) {
            this.activity.listView.removeFooterView(this.activity.footerView);
        }

    }
}
