package com.icbc.activity.reg;

import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;

import com.icbc.service.CardService;
import com.icbc.service.TransactionService;

import java.util.HashMap;

class ConfirmSubmitClickListener implements OnClickListener {
  final SelfRegConfirmActivity activity;

  ConfirmSubmitClickListener(SelfRegConfirmActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    HashMap<String, String> params = new HashMap<String, String>();
    // Final submit with tranFlag "1". It goes through cardService, not service, and its
    // reply always opens the success screen.
    params.put("tranFlag", "1");
    Handler handler = new ConfirmSubmitHandler(this);
    activity.cardService = new CardService(activity);
    activity.cardService.execute(
        TransactionService.TransactionType.Normal, "RegSelfRegisterOp",
        params, handler);
  }
}
