/*
 * Reacts to a share-check result posted as a Message. A what of 0 sends QRCodeInfoActivity back to
 * shareToSinaWithCheck; any other value shares directly with ShareType.SinaWeibo.
 */
package com.icbc.activity.qrcode;

import android.os.Handler;
import android.os.Message;

import com.icbc.service.ICBCShareService.ShareType;

class ShareMessageHandler extends Handler {
    final QRCodeInfoActivity activity;

    ShareMessageHandler(QRCodeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        int result = msg.what;
        // Only 0 counts as not ok, so negative codes also take the direct share path.
        boolean shareOk = (result == 0) ? false : true;

        if (!shareOk) {
            activity.shareToSinaWithCheck();
        } else {
            activity.shareWith(ShareType.SinaWeibo);
        }
    }
}
