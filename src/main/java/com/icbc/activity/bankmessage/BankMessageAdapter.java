/*
 * Backs the bank-message list with a list of string maps whose keys ("Id", "BankMessageInfo",
 * "BankMessageDate", "BankMessageReadFlag", "checkFlag") drive each row. The owning activity and
 * its listeners change the same list through getItems, addItem and removeItemById, then call
 * notifyDataSetChanged so getView redraws. getView reads the activity's mode on every bind, so
 * switching between normal and delete mode needs only a data-set refresh for checkboxes and
 * chevrons to swap.
 */
package com.icbc.activity.bankmessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.icbc.directbank.R;

import java.util.HashMap;
import java.util.List;

public class BankMessageAdapter extends BaseAdapter {

    /**
     * Read while binding rows, for colour resources and the current list mode.
     */
    final BankMessageListActivity activity;
    private Context context;
    /**
     * Held by reference as passed in, so changes made here are seen by the caller that supplied
     * the list.
     */
    private List<HashMap<String, String>> items;

    public BankMessageAdapter(BankMessageListActivity activity, Context context, List items) {
        super();
        this.activity = activity;
        this.context = context;
        this.items = items;
    }

    public List<HashMap<String, String>> getItems() {
        return this.items;
    }

    /**
     * Linear scan that removes only the first map whose "Id" equals the given id. No match leaves
     * the list unchanged, and a null id throws.
     */
    public void removeItemById(String id) {
        int index = -1;

        for (int i = 0; i < this.items.size(); ++i) {
            if (id.equals(this.items.get(i).get("Id"))) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            this.items.remove(index);
        }
    }

    public void addItem(HashMap<String, String> item) {
        this.items.add(item);
    }

    /**
     * Returns the "Id" of the last row, used as the paging cursor. An empty list makes get(-1)
     * throw; that is caught, so callers get "" rather than an exception. A missing Id also yields
     * "".
     */
    public String getLastId() {
        String result = "";

        try {
            result = this.items.get(this.items.size() - 1).get("Id");
            if (result == null) {
                result = "";
            }
        } catch (Exception e) {
            result = "";
        }

        return result;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * The position doubles as the row id, so ids shift when rows are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ImageView iconView;
        CheckBox checkBox;
        TextView timeView;
        TextView titleView;
        MessageViewHolder holder;

        // Child views are inflated and looked up only for a fresh row; recycled rows reuse the
        // holder stored in the view's tag.
        if (convertView == null) {
            holder = new MessageViewHolder(this);
            view = LayoutInflater.from(this.context).inflate(R.layout.view_left_right_bankmsg, null);
            titleView = (TextView) view.findViewById(R.id.left_txt);
            holder.titleView = titleView;
            timeView = (TextView) view.findViewById(R.id.right_txt);
            holder.timeView = timeView;
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            holder.checkBox = checkBox;
            iconView = (ImageView) view.findViewById(R.id.chevron);
            holder.iconView = iconView;
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MessageViewHolder) convertView.getTag();
        }

        AQuery aq = new AQuery(view);
        HashMap item = this.items.get(position);

        // Any exception, such as a missing "BankMessageInfo" making length() throw, skips the
        // remaining bindings for this row, and the view is still returned.
        try {
            String titleText = (String) item.get("BankMessageInfo");
            String isReaded = (String) item.get("BankMessageReadFlag");
            String isChecked = (String) item.get("checkFlag");

            // Long text is cut to 70 characters plus "...", so a 100-character message shows 73
            // characters.
            if (titleText.length() > 70) {
                titleText = titleText.substring(0, 70) + "...";
            }

            holder.titleView.setText(titleText);
            holder.timeView.setText((String) item.get("BankMessageDate"));
            aq.id(R.id.content_layout).getView().setBackgroundResource(R.drawable.selector_listview_item1);

            // Read flag "0" marks an unread row in the highlight colour; any other value,
            // including null, gets the default colour. Both branches set the colour because a
            // recycled row may carry the other one.
            if ("0".equals(isReaded)) {
                holder.titleView.setTextColor(this.activity.getResources().getColor(R.color.icbcred));
                holder.timeView.setTextColor(this.activity.getResources().getColor(R.color.icbcred));
            } else {
                holder.titleView.setTextColor(
                        this.activity.getResources().getColor(R.color.text_color_default));
                holder.timeView.setTextColor(
                        this.activity.getResources().getColor(R.color.text_color_default));
            }

            if (this.activity.mode == ListMode.Del) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                // The box is set unchecked explicitly because a recycled row may still show an
                // earlier row's tick.
                if ("true".equals(isChecked)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
                /* ignore everything and return the view */
        }

        return view;
    }
}
