/*
 * Opens the date picker for the end date, passing the tapped text view, the key "endDate" and the
 * view's current text as title.
 */
package com.icbc.activity.qrcode;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

class EndDateClickListener implements OnClickListener {

	final QRCodeDetailMoreActivity activity;
	
	EndDateClickListener(QRCodeDetailMoreActivity activity)
	{
		this.activity=activity;
	}
	
	/** 截止日期单击时 */
	@Override
	public void onClick(View v) {
		TextView text = (TextView) v;
		String title = text.getText().toString();
		activity.showDatePicker(text, "endDate", title);
	}
}
