/*
 * Sends a tranFlag "8" RegSelfRegisterOp request with no other fields when the tips screen's next
 * button is tapped. TipsNextHandler opens the confirmation screen from the reply.
 */
package com.icbc.activity.reg;

import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;

import com.icbc.service.CardService;
import com.icbc.service.TransactionService;

import java.util.HashMap;

class TipsNextClickListener implements OnClickListener {
  final SelfRegTipsActivity activity;

  TipsNextClickListener(SelfRegTipsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("tranFlag", "8");
    Handler handler = new TipsNextHandler(this);
    // Replaces the activity's service field on each tap.
    activity.service = new CardService(activity);
    activity.service.execute(TransactionService.TransactionType.Normal,
        "RegSelfRegisterOp", params, handler);
  }
}
