/*
 * Closes QRCodeDetailMoreActivity on any click of the attached view by finishing its thisActivity
 * reference.
 */
package com.icbc.activity.qrcode;

import android.view.View;

class DetailFinishClickListener implements View.OnClickListener {
    final QRCodeDetailMoreActivity activity;

    DetailFinishClickListener(QRCodeDetailMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.thisActivity.finish();
    }
}
