/*
 * Writes the picked certificate type into the activity's certificate text field and closes the
 * picker dialog.
 */
package com.icbc.activity.reg;

import android.content.DialogInterface;

class CertificateTypeSelectListener implements
    DialogInterface.OnClickListener {
  final SelfRegInputMobileActivity activity;
  final String[] items;

  CertificateTypeSelectListener(SelfRegInputMobileActivity activity,
      String[] items) {
    this.activity = activity;
    this.items = items;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // which indexes the items array given to the constructor, so that array must be in the same
    // order as the dialog's entries.
    String selectedItem = items[which];
    activity.certificateText.setText(selectedItem);
    dialog.dismiss();
  }
}
