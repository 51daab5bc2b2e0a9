/*
 * Backs the bank message list, where each row is a string map. A row shows its title1 text, and
 * shows a chevron when paramFlag is "1", the same test the item click listener uses to allow
 * opening. Rows alternate between two background selectors by position. Each inflated row keeps a
 * BankMsgViewHolder in its tag, so a recycled row is rebound without looking up its views again.
 */
package com.icbc.activity.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.icbc.directbank.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 处理列表项的内容
 */
public class BankMsgListAdapter extends BaseAdapter {
    final BankMsgListActivity activity;

    private Context context;

    private ArrayList<HashMap<String, String>> items;

    public BankMsgListAdapter(BankMsgListActivity activity, Context context, ArrayList items) {
        super();
        this.activity = activity;
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids change whenever the list contents shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BankMsgViewHolder holder = null;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // title view cached in a new holder; otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            holder = new BankMsgViewHolder(this);
            convertView = LayoutInflater.from(context).inflate(R.layout.view_left, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.left_txt);

            convertView.setTag(holder);
        } else {
            holder = (BankMsgViewHolder) convertView.getTag();
        }

        AQuery aq = new AQuery(convertView);

        HashMap<String, String> item = items.get(position);

        try {

            holder.titleView.setText(item.get("title1"));

            // 判断是否可以跳转，可以跳转显示右边小箭头
            if ("1".equals(item.get("paramFlag"))) {
                aq.id(R.id.chevron).visible();
            } else {
                aq.id(R.id.chevron).gone();
            }

            // 设置列表样式
            if (position % 2 == 0) {
                // Even positions get item1 and odd positions get item2, so rows 0, 2 and 4 share
                // one background.
                aq.id(R.id.content_layout).getView()
                        .setBackgroundResource(R.drawable.selector_listview_item1);
            } else {
                aq.id(R.id.content_layout).getView()
                        .setBackgroundResource(R.drawable.selector_listview_item2);
            }

        } catch (Exception e) {

        }

        return convertView;
    }
    
}
