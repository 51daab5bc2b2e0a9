/*
 * Click handler for QRCodeInfoActivity that only closes the popup, whichever view is clicked, and
 * starts no share or reload.
 */
package com.icbc.activity.qrcode;

import android.view.View;

class InfoUpdateClickListener implements View.OnClickListener {
    final QRCodeInfoActivity activity;

    InfoUpdateClickListener(QRCodeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Calls only hidePopup; InfoRefreshClickListener runs shareToSinaWeibo first.
        activity.hidePopup();
    }
}
