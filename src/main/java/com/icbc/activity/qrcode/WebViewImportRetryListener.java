/*
 * Positive button of the web-view scanner's decode-failure dialog. It clicks the import button to
 * start another import, then resumes camera capture.
 */
package com.icbc.activity.qrcode;

import android.content.DialogInterface;

import com.icbc.directbank.R;

class WebViewImportRetryListener implements DialogInterface.OnClickListener  {

	final QRCodeScanForWebViewActivity activity;
	
	WebViewImportRetryListener(QRCodeScanForWebViewActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.aQuery.id(R.id.qrcode_import_btn).click();
		activity.startCapture();
	}

}
