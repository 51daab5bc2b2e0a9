/*
 * Backs the bank notice list with the same reuse pattern as the message list: one view_left layout
 * per row, a BankNoticeViewHolder kept in the view tag, and two alternating background selectors.
 * Each row shows its TIMESTAM value. It also shows a chevron when BAK1 is "true" or "link_true",
 * the two values BankNoticeItemClickListener responds to.
 */
package com.icbc.activity.login;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.icbc.directbank.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BankNoticeListAdapter extends BaseAdapter {
    final BankNoticeListActivity activity;
    private Context context;
    private ArrayList<HashMap<String, String>> items;

    public BankNoticeListAdapter(BankNoticeListActivity activity, Context context, ArrayList arrayList) {
        this.activity = activity;
        this.context = context;
        this.items = arrayList;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        BankNoticeViewHolder bankNoticeViewHolder = null;
        // Only new rows are inflated and have their text view cached; recycled rows take back the
        // holder stored earlier with setTag.
        if (view == null) {
            BankNoticeViewHolder bankNoticeViewHolder2 = new BankNoticeViewHolder(this);
            view = LayoutInflater.from(this.context).inflate(R.layout.view_left, (ViewGroup) null);
            bankNoticeViewHolder2.timeView = (TextView) view.findViewById(R.id.left_txt);
            view.setTag(bankNoticeViewHolder2);
            bankNoticeViewHolder = bankNoticeViewHolder2;
        } else {
            bankNoticeViewHolder = (BankNoticeViewHolder) view.getTag();
        }
        AQuery androidQuery = new AQuery(view);
        HashMap<String, String> map = this.items.get(i);
        try {
            bankNoticeViewHolder.timeView.setText(map.get("TIMESTAM"));
            // Both chevron states are set on every bind, because a recycled row may still show the
            // previous row's chevron.
            if ("true".equals(map.get("BAK1"))
                    || "link_true".equals(map.get("BAK1"))) {
                androidQuery.id(R.id.chevron).visible();
            } else {
                androidQuery.id(R.id.chevron).gone();
            }
            // Even positions, such as 0 and 2, get item1; odd positions get item2.
            if (i % 2 == 0) {
                androidQuery.id(R.id.content_layout).getView().setBackgroundResource(R.drawable.selector_listview_item1);
            } else {
                androidQuery.id(R.id.content_layout).getView().setBackgroundResource(R.drawable.selector_listview_item2);
            }
        } catch (Exception e) {
            // A binding failure is logged with the row index, and the partly bound row is still
            // returned.
            Log.e("BankNoticeListAdapter", "Failed to bind notice row " + i, e);
        }
        return view;
    }
}
