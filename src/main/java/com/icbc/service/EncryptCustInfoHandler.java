/*
 * On any message, posts an asynchronous iPhoneEncryptCustInfoOp request that carries the menu's
 * trans data as transFlag. The response goes to an EncryptCustInfoCallback bound to this handler,
 * which reads service and menu back from it to decide the next page.
 */
package com.icbc.service;

import android.os.Handler;
import android.os.Message;

import com.icbc.pojo.HttpReqEntity;
import com.icbc.pojo.MenuEntity;

import java.util.HashMap;

// 请求加密客户信息后再跳转
class EncryptCustInfoHandler extends Handler {
    final ICBCNavigationService service;
    final MenuEntity menu;

    EncryptCustInfoHandler(ICBCNavigationService service, MenuEntity menu) {
        this.service = service;
        this.menu = menu;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            HashMap reqParams = new HashMap<>();
            reqParams.put("transFlag", menu.getTransData());

            HttpReqEntity httpReq = new HttpReqEntity();
            httpReq.setOpName("iPhoneEncryptCustInfoOp");
            httpReq.setTransactionType(TransactionService.TransactionType.CustomOpName);
            httpReq.setReqParams(reqParams);

            service.activity.doAsync(httpReq, new EncryptCustInfoCallback(this));
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
