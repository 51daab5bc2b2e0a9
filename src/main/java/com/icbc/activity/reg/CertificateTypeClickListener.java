/*
 * Opens the certificate-type picker with the current choice preselected.
 */
package com.icbc.activity.reg;

import android.view.View;
import android.view.View.OnClickListener;

import com.icbc.directbank.R;

class CertificateTypeClickListener implements OnClickListener {
  final SelfRegInputMobileActivity activity;

  CertificateTypeClickListener(SelfRegInputMobileActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    String[] items = activity.getResources().getStringArray(
        R.array.CertificateArray);
    String selectedString = activity.certificateText.getText().toString();
    // Becomes the index of the CertificateArray entry equal to the shown text. It stays 0 when
    // nothing matches, as with an empty field, so the first entry is preselected; with items A, B,
    // C and text "B" it becomes 1.
    int selectedIndex = 0;
    for (int i = 0; i < items.length; i++) {
      if (items[i].equals(selectedString)) {
        selectedIndex = i;
        break;
      }
    }
    activity.showSingleChoiceDialog(items, selectedIndex);
  }
}
