/*
 * Click listener that, on each tap, asks the activity's navigation service to ensure the user is
 * logged in. It hands that service a NavigationResultHandler, which later queries node detail with
 * these params.
 */
package com.icbc.activity.map;

import android.view.View;

import java.util.HashMap;

class NavigateClickListener implements View.OnClickListener
{
  final ICBCMapDetailActivity activity;
  final HashMap params;
  
  NavigateClickListener(final ICBCMapDetailActivity activity, final HashMap params) 
  {
    super();
    this.activity = activity;
    this.params = params;
  }
  
  @Override
  public void onClick(View v){
    NavigationResultHandler handler = new NavigationResultHandler(this);
    activity.thisActivity.navigationService.ensureLoggedIn(handler, true);
  }
}
