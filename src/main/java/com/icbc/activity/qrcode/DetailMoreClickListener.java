/*
 * Opens the more-conditions screen for a result. The chosen startDate and endDate come back to the
 * detail activity's onActivityResult under request code 1001.
 */
package com.icbc.activity.qrcode;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class DetailMoreClickListener implements OnClickListener {

	final QRCodeDetailActivity activity;
	
	DetailMoreClickListener(QRCodeDetailActivity activity)
	{
		this.activity=activity;
	}
	
	/** 更多条件单击时 */
	@Override
	public void onClick(View v) {
		try {
			Intent intent=new Intent(activity.thisActivity,QRCodeDetailMoreActivity.class);
			activity.startActivityForResult(intent, 1001);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
