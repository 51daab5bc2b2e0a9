package com.icbc.activity.qrcode;

import android.view.View;

class InfoShareMomentsClickListener implements View.OnClickListener {
    final QRCodeInfoActivity activity;

    InfoShareMomentsClickListener(QRCodeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Every click goes to sendEmail, whichever view was clicked.
        activity.sendEmail();
    }
}
