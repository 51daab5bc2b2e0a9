/*
 * Dialog choice listener: the tapped index selects a string from the item array, writes it into
 * the activity's certificate text field, then closes the dialog.
 */
package com.icbc.activity.reg;

import android.content.DialogInterface;

// 选择对话框
class ChoiceItemClickListener implements DialogInterface.OnClickListener {
	final SelfRegInput2Activity activity;
	final String[] auth_items;

	ChoiceItemClickListener(SelfRegInput2Activity activity,
			String[] auth_items) {
		this.activity = activity;
		this.auth_items = auth_items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String item = auth_items[which];
		activity.certificateText.setText(item);
		dialog.dismiss();
	}
}
