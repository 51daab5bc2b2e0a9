/*
 * Submit-button listener for self-registration: it checks the required inputs, makes sure both
 * password entries match, builds the request map and sends "RegSelfRegisterOp" through a new
 * CardService, with RegSubmitHandler taking the reply. A failed check returns early, so no request
 * is sent. The request depends on activity.flashCardFlag: with "0", the credential number comes
 * from the editable input and e-pay pre-registration fields are added; otherwise it comes from the
 * read-only card number text and the e-pay flag is fixed at "0".
 */
package com.icbc.activity.reg;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.icbc.service.CardService;
import com.icbc.service.TransactionService.TransactionType;
import com.icbc.util.DeviceInfo;
import com.icbc.util.FormValidator;
import com.icbc.view.ICBCDialog;

import java.util.HashMap;

class SubmitRegClickListener implements View.OnClickListener {
	final SelfRegInput2Activity activity;

	SubmitRegClickListener(SelfRegInput2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 必输项校验
		boolean withoutEmpty = FormValidator.validate(activity, new Object[] {
				activity.cardNumInput, activity.nameInput, activity.pwdInput,
				activity.pwdConfirmInput, activity.custInfoInput });
		// Stop without sending a request when any required field fails validation.
		if (!withoutEmpty) {
			return;
		}

		String pwd1 = activity.pwdInput.getValue();
		String pwd2 = activity.pwdConfirmInput.getValue();
		if (!pwd1.equals(pwd2)) {
			Toast.makeText(activity, "对不起，您两次输入的初始密码不一致，请重新输入。",
					Toast.LENGTH_LONG).show();
			return;
		}

		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("tranFlag", "0");
		reqParams.put("incredType", DeviceInfo.getCredTypeCode(activity.certificateText
				.getText().toString()));
		reqParams.put("inmobileNum", activity.mobileNum);
		reqParams.put("inname", activity.nameInput.getValue());
		reqParams.put("key1_ininitPass", pwd1);
		reqParams.put("key1_ininitPass1", pwd2);
		// Whitespace is removed from the card number, so "1234 5678" is sent as "12345678".
		reqParams.put("inregCardNum", activity.regCardNum.replaceAll("\\s", ""));
		reqParams.put("1302ClientFlag", "1");
		reqParams.put("incustInfo", activity.custInfoInput.getValue());

		if ("0".equals(activity.flashCardFlag)) {
			reqParams.put("incredNum", activity.cardNumInput.getValue());

			// 预注册同意,0不同意，1同意
			String agreeYN = "0";
			// 已经开通电子银行标志,0为没开通，1为已经开通
			if ("0".equals((String) activity.result.get("haveRegEpay"))) {
				// 对预注册同意进行勾选判断
				boolean isAgreeCZB = activity.epayFlagView.getStatus()
						.equals("0") == true ? false : true;

				// Any e-pay status other than "0" counts as opting in. The agreement box must then
				// be checked before agreeYN becomes "1"; otherwise an alert is shown and nothing
				// is sent.
				if (isAgreeCZB) {
					if (!activity.agreementCheckBox.isChecked()) {
						ICBCDialog.createAlertDialog((Context) activity.thisActivity,
								"您需要先阅读《示例金融电子银行个人客户服务协议》，并勾选选择框，再进行后续交易，谢谢！")
								.show();
						return;
					} else {
						agreeYN = "1";
					}
				}

				reqParams.put("regEpayFlagTmp", agreeYN);
				reqParams.put("ePayCardAliasTmp", activity.ePayAliasInput.getValue());
			} else {
				reqParams.put("regEpayFlagTmp", agreeYN);
			}
		} else {
			reqParams.put("regEpayFlagTmp", "0");
			reqParams.put("incredNum", activity.cardNumText.getText()
					.toString());
		}

		Handler handler = new RegSubmitHandler(this);
		activity.service = new CardService(activity);
		activity.service.execute(TransactionType.Normal, "RegSelfRegisterOp", reqParams, handler);
	}
}
