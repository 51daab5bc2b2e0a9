/*
 * On click, shows a dialog asking whether the number was saved to the album. The confirm text sits
 * on the negative button, which runs RestartDetailClickListener to return to the detail page. The
 * cancel text sits on the positive button, which only dismisses the dialog.
 */
package com.icbc.activity.map;

import android.app.AlertDialog;
import android.view.View;

import com.icbc.view.ICBCDialog;

class ConfirmSaveClickListener implements View.OnClickListener
{

    final ArrangeNumberSuccessActivity activity;

    ConfirmSaveClickListener(ArrangeNumberSuccessActivity arrangeNumberSuccessActivity)
    {
        activity = arrangeNumberSuccessActivity;
    }

    public void onClick(View v)
    {
    	AlertDialog alDialog = ICBCDialog.createConfirmDialog(activity.thisActivity, "请确认是否已将号码保存至相册？");
    	alDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "确定",new RestartDetailClickListener(this));
    	alDialog.setButton(AlertDialog.BUTTON_POSITIVE, "取消",new DismissClickListener(this));
    	alDialog.show();
    }
}
