package com.icbc.activity.qrcode;

import android.view.View;

class InfoDialogListener implements br.com.dina.ui.widget.b {
    final QRCodeInfoActivity activity;

    InfoDialogListener(QRCodeInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * The view passed in is ignored; every callback causes a reload.
     */
    @Override
    public void a(View whichView) {
        activity.reload();
    }
}
