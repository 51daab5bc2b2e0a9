/*
 * Receives the reply to the final tranFlag "1" submit and opens SelfRegSuccessActivity. The opdata
 * map goes along as the result extra so that screen can show the outcome.
 */
package com.icbc.activity.reg;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.icbc.directbank.R;

import java.util.HashMap;

class ConfirmSubmitHandler extends Handler {
  final ConfirmSubmitClickListener listener;

  ConfirmSubmitHandler(ConfirmSubmitClickListener listener) {
    super();
    this.listener = listener;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    HashMap<?, ?> response = (HashMap<?, ?>) msg.obj;
    HashMap<?, ?> result = (HashMap<?, ?>) response.get("opdata");
    Intent intent = new Intent();
    // The map goes into the intent as a Serializable extra, since HashMap implements Serializable.
    intent.putExtra("result", result);
    intent.setClass(listener.activity, SelfRegSuccessActivity.class);
    listener.activity.startActivity(intent);
    listener.activity.overridePendingTransition(R.anim.right_in,
        R.anim.left_out);
  }
}
