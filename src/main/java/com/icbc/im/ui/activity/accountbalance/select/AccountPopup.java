/*
 * A PopupWindow listing accounts: its content is inflated from LayoutIds.accountPopup, and its
 * ListView gets rows from whatever AccountAdapter setAdapter supplies. A tap on a row dismisses
 * the popup, then passes the row position to the OnItemChosenListener if one has been set. Callers
 * map that position back through the adapter, for example with getBalanceItem.
 */
package com.icbc.im.ui.activity.accountbalance.select;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.icbc.res.LayoutIds;
import com.icbc.res.ViewIds;

public class AccountPopup
  extends PopupWindow
  implements AdapterView.OnItemClickListener
{
  private AccountAdapter adapter;
  private Context context;
  private ListView listView;
  private OnItemChosenListener listener;
  
  public AccountPopup(Context context)
  {
    super(context);
    this.context = context;
    initView();
  }
  
  private void initView()
  {
    View view = LayoutInflater.from(this.context).inflate(LayoutIds.accountPopup, null);
    setContentView(view);
    // -2 is LayoutParams.WRAP_CONTENT, so the popup sizes to its content in both directions.
    setWidth(-2);
    setHeight(-2);
    // Focusable so the popup takes key and touch focus; a transparent ColorDrawable(0) gives it a
    // background that draws nothing.
    setFocusable(true);
    setBackgroundDrawable(new ColorDrawable(0));
    this.listView = ((ListView)view.findViewById(ViewIds.list));
    this.listView.setOnItemClickListener(this);
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Dismisses before calling back, so the listener runs with the popup already closed; with no
    // listener set, a tap only closes it.
    dismiss();
    if (this.listener != null) {
      this.listener.onItemChosen(position);
    }
  }
  
  public void setAdapter(AccountAdapter adapter)
  {
    this.adapter = adapter;
    this.listView.setAdapter(this.adapter);
  }
  
  public void setOnItemChosenListener(OnItemChosenListener listener)
  {
    this.listener = listener;
  }
}
