/*
 * Closes the first input screen after setting result -1, the value of Activity.RESULT_OK.
 */
package com.icbc.activity.reg;

import android.view.View;
import android.view.View.OnClickListener;

class Input1CloseListener implements OnClickListener {
  final SelfRegInput1Activity activity;

  Input1CloseListener(SelfRegInput1Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.setResult(-1);
    activity.finish();
  }
}
