/*
 * Closes the agreement screen after setting result -1, the value of Activity.RESULT_OK, so a
 * caller waiting for a result sees success.
 */
package com.icbc.activity.reg;

import android.view.View;
import android.view.View.OnClickListener;

class AgreementCloseListener implements OnClickListener {
  final SelfRegAgreementActivity activity;

  AgreementCloseListener(SelfRegAgreementActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.setResult(-1);
    activity.finish();
  }
}
