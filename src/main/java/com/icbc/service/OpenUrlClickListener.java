package com.icbc.service;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUrlClickListener implements DialogInterface.OnClickListener
{

    final QRCodeResultCallback parent;
    final String url;
    
    OpenUrlClickListener(QRCodeResultCallback qrcoderesultcallback, String url)
    {
        parent = qrcoderesultcallback;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        parent.service.sendFailure();
        Uri uriScheme = Uri.parse(url);
        Intent intent = new Intent("android.intent.action.VIEW", uriScheme);
        intent.setFlags(268435456);
        parent.service.activity.startActivity(intent);
    }
}
