package com.icbc.activity.qrcode;

import android.view.View;

class InfoRetryClickListener implements View.OnClickListener {
    final QRCodeInfoActivity activity;

    InfoRetryClickListener(QRCodeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Retry does the same link opening as InfoReloadClickListener.
        activity.openLink();
    }
}
