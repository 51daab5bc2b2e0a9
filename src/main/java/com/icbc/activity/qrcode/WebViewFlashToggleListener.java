/*
 * Toggles the web-view scanner's torch, reading the flash button's Boolean tag as the current
 * state and updating the tag, the image and the fragment's flash together.
 */
package com.icbc.activity.qrcode;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.icbc.directbank.R;

class WebViewFlashToggleListener implements OnClickListener {

	final QRCodeScanForWebViewActivity activity;
	
	WebViewFlashToggleListener(QRCodeScanForWebViewActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		ImageButton flashBtn = (ImageButton) v;
		// The tag must hold a Boolean before the first click, and initViews sets it to false.
		boolean isLightOpen = (Boolean) flashBtn.getTag();
		if (!isLightOpen) {
			flashBtn.setImageResource(R.drawable.flash_btn_press);
			flashBtn.setTag(true);
			activity.captureFragment.setFlashOn(true);
		} else if (isLightOpen) {
			flashBtn.setImageResource(R.drawable.flash_btn_normal);
			flashBtn.setTag(false);
			activity.captureFragment.setFlashOn(false);
		}
	}
}
