/*
 * Dialog button handler that only dismisses its dialog and leaves the input screen unchanged.
 */
package com.icbc.activity.reg;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
  final SelfRegInputMobileActivity activity;

  DialogDismissListener(SelfRegInputMobileActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
