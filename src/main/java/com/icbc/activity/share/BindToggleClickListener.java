/*
 * Reacts to a tap on the bind switch. When its status is "0" it asks for confirmation in a
 * two-button dialog whose listeners reach the activity through this object. Otherwise it sets
 * status "0" and starts binding through the activity.
 */
package com.icbc.activity.share;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.icbc.view.ICBCDialog;

class BindToggleClickListener implements OnClickListener {
	final BindMicroBlogActivity activity;

	BindToggleClickListener(final BindMicroBlogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.switchView.getStatus().equals("0")) {
			AlertDialog dialog = ICBCDialog.createAlertDialog(activity.thisActivity,
					"您将关闭新浪微博对工行手机银行的授权访问，是否继续");
			// Cancel restores status "1" and confirm calls unbindSinaWeibo. Both buttons then
			// dismiss the dialog.
			dialog.setButton(Dialog.BUTTON_NEGATIVE, "取消",
					new BindCancelClickListener(this));
			dialog.setButton(Dialog.BUTTON_POSITIVE, "确定",
					new BindConfirmClickListener(this));
			dialog.show();
		} else {
			activity.switchView.setStatus("0");
			activity.bindSinaWeiboIfOnline();
		}
	}
}
