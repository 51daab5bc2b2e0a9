/*
 * Builds and sends the tranFlag "2" registration request from the mobile-number screen. Which
 * fields are checked and sent depends on activity.cardType: "0" sends a card number and the
 * confirmed password, "1" sends certificate type and number, flash card serial and password, and
 * any other value sends only the shared fields. A validation failure returns before anything is
 * sent. RegCardSubmitHandler passes the reply to the activity's handleRegResult.
 */
package com.icbc.activity.reg;

import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;

import com.icbc.service.CardService;
import com.icbc.service.TransactionService;
import com.icbc.util.DeviceInfo;
import com.icbc.util.FormValidator;
import com.icbc.view.ToastUtil;

import java.util.HashMap;

class RegCardSubmitClickListener implements OnClickListener {
  final SelfRegInputMobileActivity activity;

  RegCardSubmitClickListener(SelfRegInputMobileActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    HashMap<String, String> params = new HashMap<String, String>();
    if ("0".equals(activity.cardType)) {
      // When sdCardNum is non-empty it is sent as the card number, so the card number field is
      // neither validated nor read.
      if (activity.sdCardNum.length() > 0) {
        if (!FormValidator.validate(activity, new Object[] {
            activity.mobileNumInput, activity.pwdConfirmInput })) {
          return;
        }
        params.put("inregCardNum", activity.sdCardNum);
        params.put("key1_inregCardPass", activity.pwdConfirmInput.getValue());
      } else {
        if (!FormValidator.validate(activity, new Object[] {
            activity.mobileNumInput, activity.cardNumInput,
            activity.pwdConfirmInput })) {
          return;
        }
        /**
         * 如果SD卡信息为空，则交易信息通过卡号和密码传给后台
         */
        params.put("inregCardNum", activity.cardNumInput.getValue());
        params.put("key1_inregCardPass", activity.pwdConfirmInput.getValue());
      }
    } else if ("1".equals(activity.cardType)) {
      if (!FormValidator.validate(activity, new Object[] {
          activity.mobileNumInput, activity.flashCardSerialInput,
          activity.credNumInput, activity.pwdInput })) {
        return;
      }
      String msg = activity.flashCardSerialInput.getText().toString();
      // Only the length is checked here: a serial of 15 or 16 characters passes, while 14 or 17
      // shows a toast and stops the submit.
      if ((msg.length() != 15) && (msg.length() != 16)) {
        ToastUtil.show(activity.thisActivity,
            "闪酷卡序列号输入错误，仅支持输入15位或者16位数字，请核对后，重新输入。");
        return;
      }
      // DeviceInfo.getCredTypeCode maps the certificate text shown on screen to a code before it
      // is sent.
      params.put("incredType",
          DeviceInfo.getCredTypeCode(activity.certificateText.getText().toString()));
      params.put("incredNum", activity.credNumInput.getValue());
      params.put("inFlashCardSerial",
          activity.flashCardSerialInput.getValue());
      params.put("key1_inregCardPass", activity.pwdInput.getValue());
    }
    // The shared fields are added for every cardType, after the branch-specific ones.
    params.put("isFlashCardFlagTmp", activity.cardType);
    Handler handler = new RegCardSubmitHandler(this);
    params.put("tranFlag", "2");
    params.put("1302ClientFlag", "1");
    params.put("inmobileNum", activity.mobileNumInput.getValue());
    activity.service = new CardService(activity);
    activity.service.execute(TransactionService.TransactionType.Normal,
        "RegSelfRegisterOp", params, handler);
  }
}
