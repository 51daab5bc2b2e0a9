/*
 * Submits the SMS verify code as a tranFlag "12" RegSelfRegisterOp request with 1302ClientFlag
 * "1". VerifyCodeSubmitHandler moves on to the second input screen when the reply allows it.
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

class VerifyCodeSubmitClickListener implements OnClickListener {
  final SelfRegInputVerifyCodeActivity activity;

  VerifyCodeSubmitClickListener(SelfRegInputVerifyCodeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // A code that FormValidator rejects stops here and no request is sent.
    if (!FormValidator.validate(activity,
        new EditText[] { activity.verifyCodeInput })) {
      return;
    }
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("tranFlag", "12");
    params.put("1302ClientFlag", "1");
    // The code is sent as the field holds it, including a value filled in by
    // SmsCodeAutoFillHandler.
    params.put("inVerifyNo",
        activity.verifyCodeInput.getText().toString());
    Handler handler = new VerifyCodeSubmitHandler(this);
    activity.service = new CardService(activity);
    activity.service.execute(TransactionService.TransactionType.Normal,
        "RegSelfRegisterOp", params, handler);
  }
}
