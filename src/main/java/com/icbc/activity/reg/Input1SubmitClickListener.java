/*
 * Submits the card number and card password from the first input screen as a tranFlag "2"
 * RegSelfRegisterOp request. Input1SubmitHandler then routes the reply by iPhoneFlag.
 */
package com.icbc.activity.reg;

import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.icbc.service.CardService;
import com.icbc.service.TransactionService;
import com.icbc.util.FormValidator;

import java.util.HashMap;

class Input1SubmitClickListener implements OnClickListener {
  final SelfRegInput1Activity activity;

  Input1SubmitClickListener(SelfRegInput1Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // Nothing is sent when FormValidator rejects either field, because the check runs before any
    // request is built.
    if (!FormValidator.validate(activity, new EditText[] {
        activity.cardNumberInput, activity.passwordInput })) {
      return;
    }
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("tranFlag", "2");
    // The password goes under key1_inregCardPass and the card number under inregCardNum.
    params.put("key1_inregCardPass", activity.passwordInput.getText().toString());
    params.put("inregCardNum", activity.cardNumberInput.getText().toString());
    Handler handler = new Input1SubmitHandler(this);
    // This request uses the activity's cardService field, not service, and replaces it on each
    // submit.
    activity.cardService = new CardService(activity);
    activity.cardService.execute(
        TransactionService.TransactionType.Normal, "RegSelfRegisterOp",
        params, handler);
  }
}
