/*
 * Opens the query-type choice dialog with the entry of QueryDateArray matching the type label's
 * current text preselected. For example, if the label shows the third entry, checkedId is 2. If
 * nothing matches, index 0 is checked.
 */
package com.icbc.activity.qrcode;

import android.view.View;
import android.view.View.OnClickListener;

import com.icbc.directbank.R;

class QueryTypeClickListener implements OnClickListener {

	final QRCodeDetailMoreActivity activity;
	
	QueryTypeClickListener(QRCodeDetailMoreActivity activity)
	{
		this.activity=activity;
	}
	
	/** 查询类型单击时 */
	@Override
	public void onClick(View v) {
		String[] queryTypes = activity.getResources().getStringArray(
				R.array.QueryDateArray);

		String title = activity.aQuery.id(R.id.qrcode_select_type).getText().toString();
		int checkedId = 0;

		for (int i = 0; i < queryTypes.length; i++) {
			if (queryTypes[i].equals(title)) {
				checkedId = i;
				break;
			}
		}

		activity.showChoiceDialog(queryTypes, checkedId);
	}
}
