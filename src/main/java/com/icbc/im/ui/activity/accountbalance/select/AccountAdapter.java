/*
 * Shows BalanceItem entries as single-text rows, one row per item, for an AdapterView such as the
 * list in AccountPopup. Each row is inflated from LayoutIds.accountItem only when no row is being
 * recycled. getView stores a ViewHolder as the new row's tag and reads it back on reuse, so
 * recycled rows skip findViewById. setItems swaps in the caller's list and stores a clamped index
 * in selectedIndex. It does not notify observers, so callers call notifyDataSetChanged to redraw.
 */
package com.icbc.im.ui.activity.accountbalance.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.icbc.res.LayoutIds;
import com.icbc.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter
  extends BaseAdapter
{
  private Context context;
  private LayoutInflater inflater;
  /**
   * Starts empty, so getCount is 0 before setItems. setItems replaces it with the caller's list
   * object itself, so later changes to that list show up here.
   */
  private List<BalanceItem> items = new ArrayList<BalanceItem>();
  private int selectedIndex = 0;
  
  public AccountAdapter(Context context)
  {
    init(context);
  }
  
  private void init(Context context)
  {
    this.context = context;
    // "layout_inflater" is Context.LAYOUT_INFLATER_SERVICE; the inflater is kept for every new row
    // that getView builds.
    this.inflater = ((LayoutInflater)context.getSystemService("layout_inflater"));
  }
  
  public BalanceItem getBalanceItem(int position)
  {
    return this.items.get(position);
  }
  
  @Override
  public int getCount()
  {
    return this.items.size();
  }
  
  @Override
  public Object getItem(int position)
  {
    return getBalanceItem(position);
  }
  
  @Override
  public long getItemId(int position)
  {
    // The id is the position itself, so an item gets a different id when earlier items move.
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    // A null convertView means no row is being recycled, so a new one is inflated with no parent
    // and its label view is cached in a ViewHolder tag.
    if (convertView == null)
    {
      convertView = this.inflater.inflate(LayoutIds.accountItem, null);
      holder = new ViewHolder();
      holder.label = ((TextView)convertView.findViewById(ViewIds.itemText));
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }
    BalanceItem item = getBalanceItem(position);
    holder.label.setText(item.label);
    return convertView;
  }
  
  public void setItems(List<BalanceItem> items, int index)
  {
    this.items = items;
    // Clamps index into 0..size-1: with three items, -2 becomes 0 and 5 becomes 2, while an empty
    // list leaves -1.
    if (index < 0) {
      index = 0;
    }
    if (index >= this.items.size()) {
      index = this.items.size() - 1;
    }
    this.selectedIndex = index;
  }
}
