/*
 * Forwards the success screen's button tap to returnToMain on SelfRegSuccessActivity.
 */
package com.icbc.activity.reg;

import android.view.View;
import android.view.View.OnClickListener;

class SuccessButtonClickListener implements OnClickListener {
  final SelfRegSuccessActivity activity;

  SuccessButtonClickListener(SelfRegSuccessActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.returnToMain();
  }
}
