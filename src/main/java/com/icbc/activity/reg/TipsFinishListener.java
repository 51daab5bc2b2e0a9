/*
 * Closes the tips screen after setting result -1, the value of Activity.RESULT_OK.
 */
package com.icbc.activity.reg;

import android.view.View;
import android.view.View.OnClickListener;

class TipsFinishListener implements OnClickListener {
  final SelfRegTipsActivity activity;

  TipsFinishListener(SelfRegTipsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.setResult(-1);
    activity.finish();
  }
}
