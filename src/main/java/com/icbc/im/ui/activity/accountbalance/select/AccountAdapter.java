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

/**
 * Backs the account list; selectedIndex is kept only through setItems and is not read by getView.
 */
public class AccountAdapter
  extends BaseAdapter
{
  private Context context;
  private LayoutInflater inflater;
  private List<BalanceItem> items = new ArrayList<BalanceItem>();
  private int selectedIndex = 0;
  
  public AccountAdapter(Context paramContext)
  {
    init(paramContext);
  }
  
  private void init(Context paramContext)
  {
    this.context = paramContext;
    this.inflater = ((LayoutInflater)paramContext.getSystemService("layout_inflater"));
  }
  
  /**
   * Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
   */
  public BalanceItem getBalanceItem(int paramInt)
  {
    return this.items.get(paramInt);
  }
  
  @Override
  public int getCount()
  {
    return this.items.size();
  }
  
  @Override
  public Object getItem(int paramInt)
  {
    return getBalanceItem(paramInt);
  }
  
  /**
   * The row position is the id, so ids change when the list changes.
   */
  @Override
  public long getItemId(int paramInt)
  {
    return paramInt;
  }
  
  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // Rows are recycled: a new view stores its ViewHolder in the tag, and a reused view reads it
    // back, which avoids repeated findViewById.
    ViewHolder localViewHolder;
    if (paramView == null)
    {
      paramView = this.inflater.inflate(LayoutIds.accountItem, null);
      localViewHolder = new ViewHolder();
      localViewHolder.label = ((TextView)paramView.findViewById(ViewIds.itemText));
      paramView.setTag(localViewHolder);
    }
    else
    {
      localViewHolder = (ViewHolder)paramView.getTag();
    }
    BalanceItem localBalanceItem = getBalanceItem(paramInt);
    localViewHolder.label.setText(localBalanceItem.label);
    return paramView;
  }
  
  /**
   * The list is kept, not copied, so later changes by the caller show after notifyDataSetChanged,
   * which this method does not call.
   */
  public void setItems(List<BalanceItem> paramList, int paramInt)
  {
    this.items = paramList;
    // Clamps the index: with 5 items, 9 becomes 4 and -3 becomes 0; an empty list leaves -1.
    if (paramInt < 0) {
      paramInt = 0;
    }
    if (paramInt >= this.items.size()) {
      paramInt = this.items.size() - 1;
    }
    this.selectedIndex = paramInt;
  }
}
