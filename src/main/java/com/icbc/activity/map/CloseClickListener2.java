/*
 * Click listener that finishes the map detail screen, through the activity's thisActivity
 * reference, whenever the attached view is tapped.
 */
package com.icbc.activity.map;

import android.view.View;

class CloseClickListener2 implements View.OnClickListener
{
  final ICBCMapDetailActivity activity;

  CloseClickListener2(ICBCMapDetailActivity activity) 
  {
    super();
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v)
  {
    activity.thisActivity.finish();
  }
}
