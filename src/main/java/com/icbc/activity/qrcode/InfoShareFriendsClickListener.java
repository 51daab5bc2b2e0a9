package com.icbc.activity.qrcode;

import android.view.View;

class InfoShareFriendsClickListener implements View.OnClickListener {
    final QRCodeInfoActivity activity;

    InfoShareFriendsClickListener(QRCodeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Every click goes to sendSms, whichever view was clicked.
        activity.sendSms();
    }
}
