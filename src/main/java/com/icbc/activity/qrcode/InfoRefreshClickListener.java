/*
 * Click handler for QRCodeInfoActivity that starts the Sina Weibo share and then closes the popup,
 * whichever view it is set on.
 */
package com.icbc.activity.qrcode;

import android.view.View;

class InfoRefreshClickListener implements View.OnClickListener {
    final QRCodeInfoActivity activity;

    InfoRefreshClickListener(QRCodeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // shareToSinaWeibo always runs before hidePopup on this click.
        activity.shareToSinaWeibo();
        activity.hidePopup();
    }
}
