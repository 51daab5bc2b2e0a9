/*
 * Passes the opdata map from the tranFlag "18" reply to handleRegResult, the same method
 * RegCardSubmitHandler calls, so both requests share one result path.
 */
package com.icbc.activity.reg;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

class RegDialogConfirmHandler extends Handler {
  final RegDialogConfirmListener listener;

  RegDialogConfirmHandler(RegDialogConfirmListener listener) {
    super();
    this.listener = listener;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    @SuppressWarnings("unchecked")
    final HashMap<String, String> result = ((HashMap<String, HashMap<String, String>>) msg.obj)
        .get("opdata");
    listener.activity.handleRegResult(result);
  }
}
