package com.icbc.service;

import android.content.DialogInterface;

class QRCodeDialogOkListener implements DialogInterface.OnClickListener
{

    final QRCodeResultCallback parent;
    
    QRCodeDialogOkListener(QRCodeResultCallback qrcoderesultcallback)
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
