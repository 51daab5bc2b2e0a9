/*
 * Builds and sends the ChangeInitialPwdOp request with pageMark 0 when submit is pressed. In
 * pwdMode 0 it checks the pay password, its confirmation and the ID field. In any other mode it
 * checks only the login and pay password groups whose state is "1", plus the second ID field. Any
 * failed check returns without sending, and the reply goes to ChangePwdCallback.
 */
package com.icbc.activity.login;

import android.view.View;
import android.widget.EditText;

import com.icbc.pojo.HttpReqEntity;
import com.icbc.util.FormValidator;
import com.icbc.view.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 提交新密码：按 pwdMode 校验显示的输入项，新密码须与确认密码一致
 */
class SetPwdOkListener implements View.OnClickListener {
	final SetPasswordActivity activity;

	SetPwdOkListener(SetPasswordActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageMark", "0");
		// Any pwdMode other than 0 takes the second branch.
		if (activity.pwdMode == 0) {
			if (!FormValidator.validate(activity, new EditText[] { activity.payPwd, activity.payPwdConfirm, activity.cardNum })
					|| !same(activity.payPwd, activity.payPwdConfirm)) {
				return;
			}
			params.put("key1_newPayPwd", text(activity.payPwd));
			params.put("credNum1", text(activity.cardNum));
		} else {
			// When neither state is "1", only cardNum2 is validated and sent, so the request
			// carries just pageMark and credNum1.
			boolean login = "1".equals(activity.loginPwdState);
			boolean pay = "1".equals(activity.payPwdState);
			ArrayList<EditText> fields = new ArrayList<EditText>();
			if (login) {
				Collections.addAll(fields, activity.loginPwd, activity.loginPwdNew, activity.loginPwdNewConfirm);
			}
			if (pay) {
				Collections.addAll(fields, activity.payPwd2, activity.payPwdNew2, activity.payPwdNewConfirm2);
			}
			fields.add(activity.cardNum2);
			// The || chain short-circuits: a failed field check skips both match checks, and a
			// login mismatch skips the pay check, so at most one mismatch toast appears.
			if (!FormValidator.validate(activity, fields.toArray())
					|| login && !same(activity.loginPwdNew, activity.loginPwdNewConfirm)
					|| pay && !same(activity.payPwdNew2, activity.payPwdNewConfirm2)) {
				return;
			}
			if (login) {
				params.put("key1_oldLoginPwd", text(activity.loginPwd));
				params.put("key1_newLoginPwd", text(activity.loginPwdNew));
			}
			if (pay) {
				params.put("key1_oldPayPwd", text(activity.payPwd2));
				params.put("key1_newPayPwd", text(activity.payPwdNew2));
			}
			params.put("credNum1", text(activity.cardNum2));
		}
		activity.doAsync(new HttpReqEntity("ChangeInitialPwdOp", params), new ChangePwdCallback(activity));
	}

	/**
	 * The comparison is exact, so a trailing space in one field counts as a mismatch; on mismatch,
	 * focus moves to the confirmation field.
	 */
	private boolean same(EditText pwd, EditText confirm) {
		if (text(pwd).equals(text(confirm))) {
			return true;
		}
		ToastUtil.show(activity, "两次输入的新密码不一致，请重新输入。");
		confirm.requestFocus();
		return false;
	}

	private static String text(EditText edit) {
		return edit.getText().toString();
	}
}
