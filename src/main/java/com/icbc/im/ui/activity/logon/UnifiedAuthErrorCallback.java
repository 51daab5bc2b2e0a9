/*
 * Error callback for the unified authentication request. It clears bankConnected and the static
 * logon state, then shows an alert whose positive button finishes the activity through
 * UnifiedAuthDialogListener.
 */
package com.icbc.im.ui.activity.logon;

import android.app.AlertDialog;

import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpErrorCallback;
import com.icbc.im.ui.support.AlertDialogFactory;

/**
 * 统一认证失败回调处理
 */
class UnifiedAuthErrorCallback implements HttpErrorCallback {
    final LogonWapActivity activity;

    UnifiedAuthErrorCallback(LogonWapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallBack(HttpRespEntity ret) {
        // With the flag cleared, a later EMall authentication response in AuthResultCallback goes
        // to handleInitialResult rather than handleConnectedResult.
        LogonWapActivity.bankConnected = false;
        LogonWapActivity.resetLogon();
        AlertDialog dialog = AlertDialogFactory.create(activity.context,
                "\u624b\u673a\u94f6\u884c\u7edf\u4e00\u8ba4\u8bc1\u5f02\u5e38\uff01");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "\u786e\u5b9a", new UnifiedAuthDialogListener(this));
        dialog.show();
    }
}
