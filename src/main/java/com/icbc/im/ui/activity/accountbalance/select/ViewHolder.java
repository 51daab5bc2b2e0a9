/*
 * Caches a row's TextView as the view tag, so AccountAdapter can reuse it when recycling rows.
 */
package com.icbc.im.ui.activity.accountbalance.select;

import android.widget.TextView;

public class ViewHolder
{
  public TextView label;
}
