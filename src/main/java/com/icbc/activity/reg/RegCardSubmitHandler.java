/*
 * Unwraps opdata from the reply to the mobile-number registration request and passes it to the
 * activity's handleRegResult, which decides the next step.
 */
package com.icbc.activity.reg;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

class RegCardSubmitHandler extends Handler {
  final RegCardSubmitClickListener listener;

  RegCardSubmitHandler(RegCardSubmitClickListener listener) {
    super();
    this.listener = listener;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    HashMap<?, ?> response = (HashMap<?, ?>) msg.obj;
    HashMap<String, String> result = (HashMap<String, String>) response
        .get("opdata");
    listener.activity.handleRegResult(result);
  }
}
