/*
 * Click handler for the share button. On each tap it hands the icon list built once in
 * TestActivity.onCreate to the share service's showShare.
 */
package com.icbc.activity.test;

import android.view.View;
import android.view.View.OnClickListener;

import com.icbc.service.ICBCShareService;

import java.util.ArrayList;

class ShareClickListener
  implements OnClickListener
{
  final TestActivity activity;
  final ICBCShareService shareService;
  /**
   * Raw list that holds the ShareIconEntity items from getShareIconList. The same instance is
   * reused on every click.
   */
  final ArrayList iconList;

  ShareClickListener(TestActivity activity, ICBCShareService shareService, ArrayList iconList)
  {
    this.activity = activity;
    this.shareService = shareService;
    this.iconList = iconList;
  }

  @Override
  public void onClick(View view)
  {
    this.shareService.showShare(this.iconList);
  }
}
