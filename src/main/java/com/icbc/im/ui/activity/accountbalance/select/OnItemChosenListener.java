/*
 * Callback for AccountPopup, given the tapped row's position after the popup closes.
 */
package com.icbc.im.ui.activity.accountbalance.select;

public abstract interface OnItemChosenListener
{
  public abstract void onItemChosen(int position);
}
