package com.icbc.service;

import com.icbc.pojo.HttpRespEntity;

import java.util.HashMap;

// 加密客户信息请求的回调
class EncryptCustInfoCallback implements HttpCallback {
    final EncryptCustInfoHandler owner;

    EncryptCustInfoCallback(EncryptCustInfoHandler o) { this.owner = o; }

    @Override
    public void onCallBack(HttpRespEntity httpResp) {
        HashMap<String, Object> respParams = httpResp.getOpdata();
        String xml = (String) respParams.get("xml");
        String xml1 = (String) respParams.get("xml1");

        // xml must be non-null here. Equal values open the merchant page with empty strings, and
        // otherwise both values go to showCustInfoConfirm.
        if (xml.equals(xml1)) {
            owner.service.openMerchantWebView(owner.menu, "", "");
        } else {
            owner.service.showCustInfoConfirm(owner.menu, xml, xml1, respParams);
        }
    }
}
