/*
 * Closes the agreement detail screen, reporting result -1 (Activity.RESULT_OK) to whatever started
 * it.
 */
package com.icbc.activity.reg;

import android.view.View;
import android.view.View.OnClickListener;

class AgreementDetailCloseListener implements OnClickListener {
  final SelfRegAgreementDetailActivity activity;

  AgreementDetailCloseListener(SelfRegAgreementDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.setResult(-1);
    activity.finish();
  }
}
