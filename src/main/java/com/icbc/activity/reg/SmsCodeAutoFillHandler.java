/*
 * Takes incoming SMS text, and when it contains the activity's outMessageNo, fills the verify-code
 * field with outVerifyNo and shows a toast.
 */
package com.icbc.activity.reg;

import android.os.Handler;
import android.os.Message;

import com.icbc.util.AppLogger;
import com.icbc.view.ToastUtil;

class SmsCodeAutoFillHandler extends Handler {
  final SelfRegInputVerifyCodeActivity activity;

  SmsCodeAutoFillHandler(SelfRegInputVerifyCodeActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    try {
      String message = (String) msg.obj;
      // 收到的短信包含本次短信序号时，自动回填验证码
      if (message.indexOf(activity.outMessageNo) > -1) {
        // The filled value comes from the activity's outVerifyNo, not from the message text.
        activity.verifyCodeInput.setText(activity.outVerifyNo);
        ToastUtil.show(activity.thisActivity,
            "已为您自动回填了短信密码，请检查。");
      }
    } catch (Exception ex) {
      // A non-String msg.obj or a null outMessageNo throws above and is only logged.
      AppLogger.log((Object) ex);
    }
  }
}
