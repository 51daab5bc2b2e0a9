package com.icbc.service;

import android.content.DialogInterface;

class QRCodeDialogCancelListener implements DialogInterface.OnClickListener
{

    final QRCodeResultCallback parent;
    
    QRCodeDialogCancelListener(QRCodeResultCallback qrcoderesultcallback)
    {
        parent = qrcoderesultcallback;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        parent.service.sendFailure();
        dialoginterface.dismiss();
    }
}
