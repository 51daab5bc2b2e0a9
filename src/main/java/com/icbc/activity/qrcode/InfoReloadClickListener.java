package com.icbc.activity.qrcode;

import android.view.View;

class InfoReloadClickListener implements View.OnClickListener {
    final QRCodeInfoActivity activity;

    InfoReloadClickListener(QRCodeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Retry does the same link opening as InfoRetryClickListener.
        activity.openLink();
    }
}
