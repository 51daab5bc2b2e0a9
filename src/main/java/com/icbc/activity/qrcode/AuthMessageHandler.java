/*
 * Turns an authorization result posted as a Message into feedback on the owning
 * QRCodeInfoActivity. A success code goes on to the Sina Weibo share, while failure and cancel
 * codes only show a toast. It keeps no state beyond the activity reference.
 */
package com.icbc.activity.qrcode;

import android.os.Handler;
import android.os.Message;

import com.icbc.view.ToastUtil;

class AuthMessageHandler extends Handler {
    /**
     * Supplies the thisActivity context for the toasts and the shareToSinaWeibo call for the
     * success case.
     */
    final QRCodeInfoActivity activity;

    AuthMessageHandler(QRCodeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        int result = msg.what;
        // -1 and 1 show the failure and cancel toasts and 0 shares; any other what is ignored
        // silently.
        switch (result) {
            case -1:
                ToastUtil.show(activity.thisActivity, "授权失败，请稍候再试");
                break;
            case 0:
                activity.shareToSinaWeibo();
                break;
            case 1:
                ToastUtil.show(activity.thisActivity, "您取消了授权");
                break;
        }
    }
}
