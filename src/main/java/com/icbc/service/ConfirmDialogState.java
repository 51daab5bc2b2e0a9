/*
 * Builds and shows the activate-now confirmation for the TSM connection, and records it as the
 * card service's current dialog.
 */
package com.icbc.service;

import android.app.AlertDialog;

import com.icbc.view.ICBCDialog;

// TSM 方式下SD卡未激活时的确认对话框
class ConfirmDialogState {
	final TsmServiceConnection parent;
	final String[] params;

	ConfirmDialogState(TsmServiceConnection parent, String[] params) {
		this.parent = parent;
		this.params = params;
	}

	void show() {
		AlertDialog dialog = ICBCDialog.createConfirmDialog(parent.service.activity, "您SD卡内的银行卡需激活后才能使用，是否现在激活？");
		// Both listeners get this state object, which gives them the parent connection and the
		// params the dialog was built with.
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogOwnerConfirmListener(this));
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogCancelListener(this));
		parent.service.dialog = dialog;
		dialog.show();
	}
}
