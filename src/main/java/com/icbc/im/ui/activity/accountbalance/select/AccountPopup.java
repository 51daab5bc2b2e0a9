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

/**
 * Drop-down list of accounts that reports the tapped row and closes itself.
 */
public class AccountPopup
  extends PopupWindow
  implements AdapterView.OnItemClickListener
{
  private AccountAdapter adapter;
  private Context context;
  private ListView listView;
  private OnItemChosenListener listener;
  
  public AccountPopup(Context paramContext)
  {
    super(paramContext);
    this.context = paramContext;
    initView();
  }
  
  private void initView()
  {
    View localView = LayoutInflater.from(this.context).inflate(LayoutIds.accountPopup, null);
    setContentView(localView);
    // -2 is WRAP_CONTENT, so the popup sizes to its list.
    setWidth(-2);
    setHeight(-2);
    // Focusable with a background drawable, so back and outside touches dismiss the popup.
    setFocusable(true);
    setBackgroundDrawable(new ColorDrawable(0));
    this.listView = ((ListView)localView.findViewById(ViewIds.list));
    this.listView.setOnItemClickListener(this);
  }
  
  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // Dismisses before the callback; the listener is optional and gets the list position.
    dismiss();
    if (this.listener != null) {
      this.listener.onItemChosen(paramInt);
    }
  }
  
  /**
   * Must be called before showing, or the list stays empty.
   */
  public void setAdapter(AccountAdapter paramAccountAdapter)
  {
    this.adapter = paramAccountAdapter;
    this.listView.setAdapter(this.adapter);
  }
  
  public void setOnItemChosenListener(OnItemChosenListener paramOnItemChosenListener)
  {
    this.listener = paramOnItemChosenListener;
  }
}
