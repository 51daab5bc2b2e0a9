package com.icbc.activity.qrcode;

import android.view.View;

class InfoRefreshClickListener implements View.OnClickListener {
    final QRCodeInfoActivity activity;

    InfoRefreshClickListener(QRCodeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // onAuthSuccess always runs before refresh on this click.
        activity.onAuthSuccess();
        activity.refresh();
    }
}
