/*
 * Finishes QRCodeInfoActivity through its thisActivity reference on any click of the view it is
 * attached to.
 */
package com.icbc.activity.qrcode;

import android.view.View;

class InfoFinishClickListener implements View.OnClickListener {
    final QRCodeInfoActivity activity;

    InfoFinishClickListener(QRCodeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.thisActivity.finish();
    }
}
