/*
 * Dialog button handler that opens the mobile-number input screen with no extras, unlike
 * AgreementDeclineDialogListener, which passes sdCardNum, and then applies the slide-in animation.
 */
package com.icbc.activity.reg;

import android.content.DialogInterface;
import android.content.Intent;

import com.icbc.directbank.R;

class AgreementRetryDialogListener implements
    DialogInterface.OnClickListener {
  final SelfRegAgreementActivity activity;

  AgreementRetryDialogListener(SelfRegAgreementActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.startActivity(new Intent().setClass(activity,
        SelfRegInputMobileActivity.class));
    activity.overridePendingTransition(R.anim.right_in,
        R.anim.left_out);
  }
}
