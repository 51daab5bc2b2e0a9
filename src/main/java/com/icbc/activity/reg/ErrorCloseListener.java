/*
 * Closes the error screen, setting result -1 (Activity.RESULT_OK) first so the caller receives it.
 */
package com.icbc.activity.reg;

import android.view.View;
import android.view.View.OnClickListener;

class ErrorCloseListener implements OnClickListener {
  final SelfRegErrorActivity activity;

  ErrorCloseListener(SelfRegErrorActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.setResult(-1);
    activity.finish();
  }
}
