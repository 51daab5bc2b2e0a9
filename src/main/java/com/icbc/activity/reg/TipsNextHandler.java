/*
 * Opens SelfRegConfirmActivity with the opdata map from the tranFlag "8" reply as its result
 * extra. No flag in the reply is checked, so any reply that reaches here moves the flow on.
 */
package com.icbc.activity.reg;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.icbc.directbank.R;

import java.util.HashMap;

class TipsNextHandler extends Handler {
  final TipsNextClickListener listener;

  TipsNextHandler(TipsNextClickListener listener) {
    super();
    this.listener = listener;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    HashMap<?, ?> response = (HashMap<?, ?>) msg.obj;
    HashMap<String, String> result = (HashMap<String, String>) response
        .get("opdata");
    Intent intent = new Intent();
    intent.setClass(listener.activity, SelfRegConfirmActivity.class);
    intent.putExtra("result", result);
    listener.activity.startActivity(intent);
    // overridePendingTransition must come right after startActivity so the slide applies to this
    // transition.
    listener.activity.overridePendingTransition(R.anim.right_in,
        R.anim.left_out);
  }
}
