package com.icbc.activity.qrcode;

import android.view.View;

class InfoActionClickListener implements View.OnClickListener {
    final QRCodeInfoActivity activity;

    InfoActionClickListener(QRCodeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Every click goes to showPopup, whichever view was clicked.
        activity.showPopup();
    }
}
