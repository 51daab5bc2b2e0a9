/*
 * Moves on to SelfRegInput2Activity with the opdata map when the verify-code reply carries
 * iPhoneFlag "1", the same target and extra Input1SubmitHandler uses for that flag. Any other
 * value leaves the screen unchanged and shows no message.
 */
package com.icbc.activity.reg;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.icbc.directbank.R;

import java.util.HashMap;

class VerifyCodeSubmitHandler extends Handler {
  final VerifyCodeSubmitClickListener listener;

  VerifyCodeSubmitHandler(VerifyCodeSubmitClickListener listener) {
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
    if ("1".equals(network)) {
      Intent intent = new Intent();
      intent.setClass(listener.activity, SelfRegInput2Activity.class);
      intent.putExtra("result", result);
      listener.activity.startActivity(intent);
      listener.activity.overridePendingTransition(R.anim.right_in,
          R.anim.left_out);
    }
  }
}
