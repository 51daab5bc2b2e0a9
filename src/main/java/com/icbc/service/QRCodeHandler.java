package com.icbc.service;

import android.os.Handler;
import android.os.Message;

import com.icbc.pojo.MenuEntity;

class QRCodeHandler extends Handler
{

    final ICBCQRCodeService service;
    final String menuKey;
    final String url;
    
    QRCodeHandler(ICBCQRCodeService icbcqrcodeservice, String s, String s1)
    {
        service = icbcqrcodeservice;
        menuKey = s;
        url = s1;
    }

    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        MenuEntity entity = service.findMenuEntry(menuKey);
        if(entity != null && entity.getEnumType() == ICBCAllMenuService.MenuType.webview)
        {
            entity.setParam(url);
            service.activity.navigationService.openWebView(entity, url, false);
        }
        else
        {
            service.activity.navigationService.openWebView(null, url, false);
        }
    }
}
