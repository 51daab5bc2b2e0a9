package com.icbc.activity.test;

import android.view.View;
import android.view.View.OnClickListener;

import com.icbc.service.ICBCShareService;

import java.util.ArrayList;

/**
 * Opens the share panel with the icon list built in TestActivity.onCreate. The list is not rebuilt
 * on each click.
 */
class ShareClickListener
  implements OnClickListener
{
  final TestActivity activity;
  final ICBCShareService shareService;
  final ArrayList iconList;

  ShareClickListener(TestActivity paramTestActivity, ICBCShareService paramICBCShareService, ArrayList paramArrayList)
  {
    this.activity = paramTestActivity;
    this.shareService = paramICBCShareService;
    this.iconList = paramArrayList;
  }

  @Override
  public void onClick(View paramView)
  {
    this.shareService.showShare(this.iconList);
  }
}
