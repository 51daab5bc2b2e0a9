/*
 * HttpCallback for the agreement-text request sent from the second input screen. It joins the
 * iContractData entries into one marked-up string, the same way AgreementDetailHandler does, and
 * opens SelfRegAgreementDetailActivity with a fixed agreement title.
 */
package com.icbc.activity.reg;

import android.content.Intent;

import com.icbc.directbank.R;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;

class Input2ContractCallback implements HttpCallback {
  final Input2ContractClickListener listener;

  Input2ContractCallback(Input2ContractClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void onCallBack(HttpRespEntity resp) {
    // Reads opdata from the HttpRespEntity instead of a Handler Message, so this path works
    // without a CardService handler.
    HashMap<String, ?> result = resp.getOpdata();
    ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) result
        .get("iContractData");
    StringBuffer sbContractDetail = new StringBuffer();
    for (int i = 0; i < list.size(); i++) {
      String strContractLong = list.get(i).get("info");
      // An empty info adds "</cr>" alone and text adds its content plus "</br></cr>", so "A" then
      // "" gives "A</br></cr></cr>".
      if ("".equals(strContractLong)) {
        sbContractDetail.append(strContractLong).append("</cr>");
      } else {
        sbContractDetail.append(strContractLong).append("</br></cr>");
      }
    }
    Intent intent = new Intent();
    intent.putExtra("protocolContent", sbContractDetail.toString());
    intent.putExtra("strTitle", "《示例金融电子服务个人客户服务协议》");
    intent.setClass(listener.activity.thisActivity,
        SelfRegAgreementDetailActivity.class);
    listener.activity.startActivity(intent);
    listener.activity.overridePendingTransition(R.anim.right_in,
        R.anim.left_out);
  }
}
