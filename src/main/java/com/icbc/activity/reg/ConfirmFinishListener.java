/*
 * Closes SelfRegInputVerifyCodeActivity, setting result -1 (Activity.RESULT_OK) before finishing.
 */
package com.icbc.activity.reg;

import android.view.View;
import android.view.View.OnClickListener;

class ConfirmFinishListener implements OnClickListener {
  final SelfRegInputVerifyCodeActivity activity;

  ConfirmFinishListener(SelfRegInputVerifyCodeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.setResult(-1);
    activity.finish();
  }
}
