/*
 * Handles a tap on one agreement row. It reads the agreement number and row title from the tapped
 * view's tag and sends a tranFlag "7" RegSelfRegisterOp request for that agreement. The title goes
 * to AgreementDetailHandler so the detail screen can show it once the reply arrives.
 */
package com.icbc.activity.reg;

import android.os.Handler;
import android.view.View;

import br.com.dina.ui.widget.UIButton;

import com.icbc.service.CardService;
import com.icbc.service.TransactionService;

import java.util.HashMap;

class AgreementItemClickListener implements UIButton.ClickListener {
  final SelfRegAgreementActivity activity;

  AgreementItemClickListener(SelfRegAgreementActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // The tag must be a HashMap holding strAgreementNo and itemText; a tag of another type throws
    // ClassCastException here.
    HashMap<String, String> map = (HashMap<String, String>) v.getTag();
    HashMap<String, String> params = new HashMap<String, String>();
    String strAgreementNo = map.get("strAgreementNo");
    String strTitle = map.get("itemText");
    params.put("agreementNo", strAgreementNo);
    params.put("tranFlag", "7");
    Handler handler = new AgreementDetailHandler(this, strTitle);
    activity.service = new CardService(activity);
    activity.service.execute(TransactionService.TransactionType.Normal,
        "RegSelfRegisterOp", params, handler);
  }
}
