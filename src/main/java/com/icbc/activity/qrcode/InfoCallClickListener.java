package com.icbc.activity.qrcode;

import android.view.View;

class InfoCallClickListener implements View.OnClickListener {
    final QRCodeInfoActivity activity;

    InfoCallClickListener(QRCodeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Every click goes to saveRecord, whichever view was clicked.
        activity.saveRecord();
    }
}
