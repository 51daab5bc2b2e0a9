/*
 * Return button of the web-view scanner. It finishes with an empty scanQRCodeResult, which the
 * caller receives as RESULT_OK.
 */
package com.icbc.activity.qrcode;

import android.view.View;
import android.view.View.OnClickListener;

class WebViewCancelListener implements OnClickListener {

	final QRCodeScanForWebViewActivity activity;
	
	WebViewCancelListener(QRCodeScanForWebViewActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.finishWithResult("");
	}

}
