/*
 * Opens the delete confirmation for the detail page; the positive button finishes with the id as
 * result, and the negative button only dismisses.
 */
package com.icbc.activity.bankmessage;

import android.app.AlertDialog;
import android.view.View;

import com.icbc.view.ICBCDialog;

class DeleteClickListener implements View.OnClickListener {
	final BankMessageDetailActivity detailActivity;

	DeleteClickListener(BankMessageDetailActivity detailActivity) {
		this.detailActivity = detailActivity;
	}

	public void onClick(View v) {
		AlertDialog dialog = ICBCDialog.createConfirmDialog(detailActivity.thisActivity, "请确认是否删除该信息？");
		dialog.setButton(-1, "删除", new ConfirmDeleteListener(this));
		dialog.setButton(-2, "取消", new CancelDeleteListener(this));
		dialog.show();
	}
}
