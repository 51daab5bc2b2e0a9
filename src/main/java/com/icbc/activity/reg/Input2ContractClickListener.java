/*
 * Requests the text of agreement "1" with tranFlag "7" through the activity's doAsync, and
 * Input2ContractCallback handles the reply.
 */
package com.icbc.activity.reg;

import android.view.View;
import android.view.View.OnClickListener;

import com.icbc.pojo.HttpReqEntity;
import com.icbc.service.TransactionService;

import java.util.HashMap;

class Input2ContractClickListener implements OnClickListener {
  final SelfRegInput2Activity activity;

  Input2ContractClickListener(SelfRegInput2Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("agreementNo", "1");
    params.put("tranFlag", "7");
    HttpReqEntity req = new HttpReqEntity();
    // CustomOpName goes with setOpName, which names AndroidRegSelfRegisterOp directly; the other
    // flows pass RegSelfRegisterOp to CardService.execute instead.
    req.setTransactionType(TransactionService.TransactionType.CustomOpName);
    req.setOpName("AndroidRegSelfRegisterOp");
    req.setReqParams(params);
    activity.doAsync(req, new Input2ContractCallback(this));
  }
}
