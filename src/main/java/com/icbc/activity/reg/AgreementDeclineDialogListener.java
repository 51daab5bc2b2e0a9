/*
 * Dialog button handler that leaves the agreement screen for the mobile-number input screen,
 * handing over the activity's accountNo under the extra key sdCardNum.
 */
package com.icbc.activity.reg;

import android.content.DialogInterface;
import android.content.Intent;

import com.icbc.directbank.R;

class AgreementDeclineDialogListener implements
    DialogInterface.OnClickListener {
  final SelfRegAgreementActivity activity;

  AgreementDeclineDialogListener(SelfRegAgreementActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent(activity.thisActivity,
        SelfRegInputMobileActivity.class);
    intent.putExtra("sdCardNum", activity.accountNo);
    activity.startActivity(intent);
    // The slide animation must follow startActivity, since overridePendingTransition applies to
    // the transition just started.
    activity.overridePendingTransition(R.anim.right_in,
        R.anim.left_out);
  }
}
