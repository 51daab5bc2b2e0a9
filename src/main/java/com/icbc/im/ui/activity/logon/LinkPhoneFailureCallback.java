/*
 * Error callback for the mobile banking connection. It hides the progress dialog, resets the
 * static logon state, and shows an alert whose single positive button finishes the activity
 * through LinkPhoneDialogListener.
 */
package com.icbc.im.ui.activity.logon;

import android.app.AlertDialog;

import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpErrorCallback;
import com.icbc.im.ui.support.AlertDialogFactory;

/**
 * 连接手机银行失败处理回调
 */
class LinkPhoneFailureCallback implements HttpErrorCallback {
    final LogonWapActivity activity;

    LinkPhoneFailureCallback(LogonWapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallBack(HttpRespEntity ret) {
        activity.hideProgress();
        LogonWapActivity.resetLogon();
        AlertDialog dialog = AlertDialogFactory.create(activity.context, "\u8fde\u63a5\u624b\u673a\u94f6\u884c\u5931\u8d25\uff01");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "\u786e\u5b9a", new LinkPhoneDialogListener(this));
        dialog.show();
    }
}
