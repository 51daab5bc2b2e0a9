package com.icbc.service;

import com.icbc.pojo.HttpRespEntity;

class QRCodeServiceCallback implements ErrorCallback
{
    
    final ICBCQRCodeService service;

    QRCodeServiceCallback(ICBCQRCodeService icbcqrcodeservice)
    {
        service = icbcqrcodeservice;
    }

    @Override
    public void onError(HttpRespEntity httpResponse)
    {
        service.sendFailure();
    }
}
