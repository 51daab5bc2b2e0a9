/*
 * Routes the reply to the card-number submit by opdata's iPhoneFlag. "1" moves on to
 * SelfRegInput2Activity with the opdata map, "2" and "3" open SelfRegErrorActivity with a fixed
 * message, and any other value, including a missing one, does nothing. Each branch ends with the
 * same slide animation.
 */
package com.icbc.activity.reg;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.icbc.directbank.R;

import java.util.HashMap;

class Input1SubmitHandler extends Handler {
  final Input1SubmitClickListener listener;

  Input1SubmitHandler(Input1SubmitClickListener listener) {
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
    // The three checks are separate ifs, but a flag equals at most one constant, so at most one
    // screen opens.
    if ("2".equals(network)) {
      Intent intent = new Intent();
      intent.setClass(listener.activity, SelfRegErrorActivity.class);
      // Message for flag "2": the card password is too simple, and the customer should register at
      // a branch or change the password first.
      intent
          .putExtra(
              "errorMsg",
              "尊敬的客户，您的银行卡密码过于简单，为了保障您的账户安全，请您到我行网点"
                  + "注册开通手机银行或修改银行卡密码后再行注册，感谢您的支持");
      listener.activity.startActivity(intent);
      listener.activity.overridePendingTransition(R.anim.right_in,
          R.anim.left_out);
    }
    if ("3".equals(network)) {
      Intent intent = new Intent();
      intent.setClass(listener.activity, SelfRegErrorActivity.class);
      // Message for flag "3": the customer already has mobile banking and should add this card as
      // a registered card.
      intent.putExtra("errorMsg", "您已经注册我行的手机银行业务，请将该卡加为手机银行注册卡方可办理各项业务。");
      listener.activity.startActivity(intent);
      listener.activity.overridePendingTransition(R.anim.right_in,
          R.anim.left_out);
    }
  }
}
