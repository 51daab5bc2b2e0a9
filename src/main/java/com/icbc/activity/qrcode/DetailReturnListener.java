/*
 * Leaves the detail list by starting MainActivity and finishing this screen, so the detail
 * activity is not left on the back stack behind it.
 */
package com.icbc.activity.qrcode;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.icbc.activity.main.MainActivity;

class DetailReturnListener implements OnClickListener {

	final QRCodeDetailActivity activity;
	
	DetailReturnListener(QRCodeDetailActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity.thisActivity, MainActivity.class);
		activity.startActivity(intent);
		activity.thisActivity.finish();
	}
}
