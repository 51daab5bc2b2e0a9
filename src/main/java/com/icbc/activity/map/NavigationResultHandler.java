/*
 * Handler that, on any message and ignoring its content, asks the owning listener's activity to
 * query node detail with that listener's params.
 */
package com.icbc.activity.map;

import android.os.Handler;
import android.os.Message;

class NavigationResultHandler extends Handler
{
  final NavigateClickListener owner;
  
  NavigationResultHandler(NavigateClickListener owner)
  {
    super();
    this.owner = owner;
  }
  
  @Override
  public void handleMessage(Message msg) 
  {
    super.handleMessage(msg);
    owner.activity.queryNodeDetail(owner.params);
  }
}
