package com.icbc.activity.qrcode;

import android.view.View;

class InfoDialogListener implements br.com.dina.ui.widget.UIButton.ClickListener {
    final QRCodeInfoActivity activity;

    InfoDialogListener(QRCodeInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * The view passed in is ignored; every callback opens the link.
     */
    @Override
    public void onClick(View whichView) {
        activity.openLink();
    }
}
