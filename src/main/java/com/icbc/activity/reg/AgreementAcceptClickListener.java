/*
 * Handles the accept tap on the agreement screen by sending a RegSelfRegisterOp request with
 * tranFlag "10" through a new CardService. The AgreementAcceptHandler passed with it reads the
 * reply and decides whether the flow moves on.
 */
package com.icbc.activity.reg;

import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;

import com.icbc.service.CardService;
import com.icbc.service.TransactionService;

import java.util.HashMap;

class AgreementAcceptClickListener implements OnClickListener {
  final SelfRegAgreementActivity activity;

  AgreementAcceptClickListener(SelfRegAgreementActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("tranFlag", "10");
    Handler handler = new AgreementAcceptHandler(this);
    // Each tap replaces the activity's service field with a fresh CardService.
    activity.service = new CardService(activity);
    activity.service.execute(TransactionService.TransactionType.Normal,
        "RegSelfRegisterOp", params, handler);
  }
}
