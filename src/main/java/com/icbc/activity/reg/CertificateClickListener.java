/*
 * Opens the certificate-type choice dialog with the current choice preselected, by looking up the
 * shown certificateText label in the CertificateArray resource.
 */
package com.icbc.activity.reg;

import android.view.View;

import com.icbc.directbank.R;

class CertificateClickListener implements View.OnClickListener {
	final SelfRegInput2Activity activity;

	CertificateClickListener(SelfRegInput2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String[] text = activity.getResources().getStringArray(
				R.array.CertificateArray);
		String value = activity.certificateText.getText().toString();
		// The first item is preselected when the shown text matches no entry, such as a
		// placeholder.
		int checkItem = 0;
		for (int i = 0; i < text.length; i++) {
			if (text[i].equals(value)) {
				checkItem = i;
				break;
			}
		}
		activity.showSingleChoiceDialog(text, checkItem);
	}
}
