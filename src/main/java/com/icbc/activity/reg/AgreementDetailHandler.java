/*
 * Turns the reply to an agreement-detail request into one marked-up string and opens
 * SelfRegAgreementDetailActivity with it. The listener supplies the activity to start from and the
 * constructor supplies the title, because the reply carries neither.
 */
package com.icbc.activity.reg;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.icbc.directbank.R;

import java.util.ArrayList;
import java.util.HashMap;

class AgreementDetailHandler extends Handler {
  final AgreementItemClickListener listener;
  final String title;

  AgreementDetailHandler(AgreementItemClickListener listener, String title) {
    super();
    this.listener = listener;
    this.title = title;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    HashMap<?, ?> response = (HashMap<?, ?>) msg.obj;
    // Expects opdata to hold iContractData, a list of maps that each have an info string.
    HashMap<?, ?> result = (HashMap<?, ?>) response.get("opdata");
    ArrayList<?> arrayList = (ArrayList<?>) result.get("iContractData");
    StringBuffer sbContractDetail = new StringBuffer();
    for (int i = 0; i < arrayList.size(); i++) {
      String strContractLong = (String) ((HashMap<?, ?>) arrayList.get(i))
          .get("info");
      // Empty entries add only "</cr>", others add their text plus "</br></cr>"; for infos "A",
      // "", "B" the result is "A</br></cr></cr>B</br></cr>". An empty list yields an empty string.
      if ("".equals(strContractLong)) {
        sbContractDetail.append(strContractLong).append("</cr>");
      } else {
        sbContractDetail.append(strContractLong).append("</br></cr>");
      }
    }
    Intent intent = new Intent();
    intent.putExtra("protocolContent", sbContractDetail.toString());
    intent.putExtra("strTitle", title);
    intent.setClass(listener.activity, SelfRegAgreementDetailActivity.class);
    listener.activity.startActivity(intent);
    listener.activity.overridePendingTransition(R.anim.right_in,
        R.anim.left_out);
  }
}
