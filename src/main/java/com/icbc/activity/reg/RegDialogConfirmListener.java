/*
 * Dialog confirm handler on the mobile-number screen. It sends a tranFlag "18" RegSelfRegisterOp
 * request that carries only the flag and 1302ClientFlag "1", with no card or mobile fields, and
 * RegDialogConfirmHandler passes the reply to handleRegResult.
 */
package com.icbc.activity.reg;

import android.content.DialogInterface;
import android.os.Handler;

import com.icbc.service.CardService;
import com.icbc.service.TransactionService;

import java.util.HashMap;

class RegDialogConfirmListener implements
    DialogInterface.OnClickListener {
  final SelfRegInputMobileActivity activity;

  RegDialogConfirmListener(SelfRegInputMobileActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("tranFlag", "18");
    params.put("1302ClientFlag", "1");
    Handler hdl = new RegDialogConfirmHandler(this);
    // Replaces the activity's service field, as the card submit does.
    activity.service = new CardService(activity);
    activity.service.execute(TransactionService.TransactionType.Normal,
        "RegSelfRegisterOp", params, hdl);
  }
}
