/*
 * Reads the reply to the tranFlag "10" request and moves the agreement screen to its next step
 * only when opdata carries iPhoneFlag "1".
 */
package com.icbc.activity.reg;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

class AgreementAcceptHandler extends Handler {
  final AgreementAcceptClickListener listener;

  AgreementAcceptHandler(AgreementAcceptClickListener listener) {
    super();
    this.listener = listener;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    HashMap<?, ?> response = (HashMap<?, ?>) msg.obj;
    HashMap<String, String> result = (HashMap<String, String>) response
        .get("opdata");
    String network = result.get("iPhoneFlag");
    // The constant-first equals keeps a missing flag from throwing; any value other than "1", null
    // included, leaves the screen as it is.
    if ("1".equals(network)) {
      listener.activity.proceedToNextStep();
    }
  }
}
