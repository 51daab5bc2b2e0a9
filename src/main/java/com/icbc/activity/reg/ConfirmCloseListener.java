/*
 * Closes the confirmation screen with result -1, which is Activity.RESULT_OK, for whatever started
 * it.
 */
package com.icbc.activity.reg;

import android.view.View;
import android.view.View.OnClickListener;

class ConfirmCloseListener implements OnClickListener {
  final SelfRegConfirmActivity activity;

  ConfirmCloseListener(SelfRegConfirmActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.setResult(-1);
    activity.finish();
  }
}
