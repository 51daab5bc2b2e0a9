/*
 * Dialog button listener whose only effect is to close the dialog it belongs to.
 */
package com.icbc.activity.reg;

import android.content.DialogInterface;

// 取消对话框
class DismissDialogListener implements DialogInterface.OnClickListener {
	final SelfRegInput2Activity activity;

	DismissDialogListener(SelfRegInput2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface d, int i) {
		d.dismiss();
	}
}
