/*
 * Drives first-time password setup from the "result" map. initViews reads its change flags to show
 * either the pay-password section (pwdMode 0) or the login-password section (pwdMode 1).
 * requestPageChange sends ChangeInitialPwdOp with a page mark chosen from the mode and step.
 * handleResult turns the returned process code into a dialog, a reload of this screen or the
 * success page. Listeners in this package read the package-private fields and call these methods.
 */
package com.icbc.activity.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.view.ICBCDialog;

import java.util.HashMap;

/**
 * 初始化密码设置
 */
public class SetPasswordActivity extends BaseActivity {
	private Button okButton;
	private Button returnButton;
	private View.OnClickListener returnListener = new SetPwdReturnListener(this);
	private View.OnClickListener okListener = new SetPwdOkListener(this);

	private HashMap opData;
	private LinearLayout payChangeLayout;
	private LinearLayout loginChangeLayout;
	private LinearLayout loginPwdLayout;
	private LinearLayout payPwdLayout;
	EditText payPwd;
	EditText payPwdConfirm;
	private TextView cardType;
	EditText cardNum;
	EditText loginPwd;
	EditText loginPwdNew;
	EditText loginPwdNewConfirm;
	EditText payPwd2;
	EditText payPwdNew2;
	EditText payPwdNewConfirm2;
	private TextView cardType2;
	EditText cardNum2;
	String loginPwdState;
	String payPwdState;
	/**
	 * 0 for the pay-password-only change and 1 for the login-password change; it stays 0 when
	 * neither condition in initViews holds.
	 */
	int pwdMode;

	private void initViews() {
		payChangeLayout = (LinearLayout) findViewById(R.id.ChangePayPassword);
		loginChangeLayout = (LinearLayout) findViewById(R.id.ChangeLoginPassword);
		payPwdLayout = (LinearLayout) findViewById(R.id.PayPwdLayout);
		loginPwdLayout = (LinearLayout) findViewById(R.id.LoginPwdLayout);
		payPwd = (EditText) findViewById(R.id.PayPwd);
		payPwdConfirm = (EditText) findViewById(R.id.PayPwdConfirm);
		cardType = (TextView) findViewById(R.id.CardType);
		cardNum = (EditText) findViewById(R.id.CardNum);
		loginPwd = (EditText) findViewById(R.id.LoginPwd);
		loginPwdNew = (EditText) findViewById(R.id.LoginPwdNew);
		loginPwdNewConfirm = (EditText) findViewById(R.id.LoginPwdNewConfirm);
		payPwd2 = (EditText) findViewById(R.id.PayPwd2);
		payPwdNew2 = (EditText) findViewById(R.id.PayPwdNew2);
		payPwdNewConfirm2 = (EditText) findViewById(R.id.PayPwdNewConfirm2);
		cardType2 = (TextView) findViewById(R.id.CardType2);
		cardNum2 = (EditText) findViewById(R.id.CardNum2);

		okButton = (Button) findViewById(R.id.okButton);
		okButton.setOnClickListener(okListener);
		returnButton = (Button) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(returnListener);

		// opData must already be set from the intent when this runs, which onCreate ensures.
		cardType.setText((String) opData.get("custCertTypecredName"));
		cardType2.setText((String) opData.get("custCertTypecredName"));
		String changePwd = (String) opData.get("changeType");
		String changePayPwd = (String) opData.get("changePaypwd");
		loginPwdState = (String) opData.get("opLoginPWD");
		payPwdState = (String) opData.get("opPayPWD");

		// changeType 9 together with changePaypwd 1 selects only the pay-password section.
		if ("9".equals(changePwd) && "1".equals(changePayPwd)) {
			payChangeLayout.setVisibility(View.VISIBLE);
			pwdMode = 0;
		}
		// Any changeType other than 9, including null, shows the login section; within it,
		// loginPwdState and payPwdState of 1 also reveal the login and pay password input blocks.
		if (!"9".equals(changePwd)) {
			loginChangeLayout.setVisibility(View.VISIBLE);
			pwdMode = 1;
			if ("1".equals(loginPwdState)) {
				loginPwdLayout.setVisibility(View.VISIBLE);
			}
			if ("1".equals(payPwdState)) {
				payPwdLayout.setVisibility(View.VISIBLE);
			}

		}
	}
	
	/**
	 * Mode 0 maps steps 0, 1 and 2 to page marks 4, 5 and 6. Mode 1 maps steps 0 and 1 to marks 2
	 * and 1, and step 1 also names a return JSP. Any other step sends the request with no page
	 * mark, and any other mode sends nothing.
	 */
	final void requestPageChange(int mode, int step) {
		// A fresh local map, which shadows the field of the same name.
		HashMap opData = new HashMap();
		ChangePwdCallback changeCallback = new ChangePwdCallback(this);
		if (mode == 0) {
			switch (step) {
			case 0:
				opData.put("pageMark", "4");
				break;
			case 1:
				opData.put("pageMark", "5");
				break;
			case 2:
				opData.put("pageMark", "6");
				break;
			}
			HttpReqEntity httpReqEntity = new HttpReqEntity("ChangeInitialPwdOp", opData);
			thisActivity.doAsync(httpReqEntity, changeCallback);
		}
		if (mode == 1) {
			switch (step) {
			case 0:
				opData.put("pageMark", "2");
				break;
			case 1:
				opData.put("pageMark", "1");
				opData.put("rePageJsp", "/icbc/person/main/main_init_pwd_input.jsp");
				break;
			}
			HttpReqEntity httpReqEntity = new HttpReqEntity("ChangeInitialPwdOp", opData);
			thisActivity.doAsync(httpReqEntity, changeCallback);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
    final void handleResult(String process, HashMap result, HashMap extra) {
        if ("2".equals(process)) {
            showStrengthDialog();	//密码强度不够弹框
        }
        if ("3".equals(process)) {
            Intent intent = new Intent();
            intent.setClass(this, SetPasswordActivity.class);
            intent.putExtra("result", result);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // Finishing after starting the new copy keeps a single password screen on the back
            // stack.
            finish();
        }
        if ("4".equals(process)) {
        	showResetDialog();		//密码相同弹框
        }
        if ("5".equals(process)) {
            Intent intent = new Intent();
            intent.setClass(this, SetPasswordSuccessActivity.class);
            // The success page receives extra, not result.
            intent.putExtra("result", extra);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            finish();
        }
        if ("99".equals(process)) {
            // The yes and no buttons use the BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2)
            // constants.
            AlertDialog dialog = ICBCDialog.createConfirmDialog(this, ((String) result.get("credTypeErrorTipMsg")));
            dialog.setButton(-1, "是", new PwdTipConfirmListener(this));
            dialog.setButton(-2, "否", new PwdTipCancelListener(this));
            dialog.show();
        }
    }

	final void goBack() {
		navigationService.goBack();
	}
	
    private void showResetDialog() {
        AlertDialog dialog = ICBCDialog.createConfirmDialog(thisActivity,
                "您设置的手机银行登录密码和支付密码相同，如果设置不同，有助于提升手机银行安全级别。您是否要重新设置？");
        dialog.setButton(-1, "重设", new ResetPwdConfirmListener(this));
        dialog.setButton(-2, "不重设", new ResetPwdCancelListener(this));
        dialog.show();
    }

    private void showStrengthDialog() {
        AlertDialog dialog = ICBCDialog.createConfirmDialog(thisActivity,
                "您的手机银行登录密码强度不够，增加密码的复杂度有助于提高手机银行安全级别。您是否要重新设置？");
        dialog.setButton(-1, "现在重设", new StrengthResetNowListener(this));
        // -3 is BUTTON_NEUTRAL, which gives the dialog a third choice beside the other two.
        dialog.setButton(-3, "以后重设", new SetPasswordOption1Listener(this));
        dialog.setButton(-2, "不再提醒", new SetPasswordOption2Listener(this));
        dialog.show();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);

		opData = (HashMap) getIntent().getSerializableExtra("result");

		initViews();
	}
	
	//监听“返回”按钮
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent keyEvent) {
		boolean flag;
		// The first back press goes to the navigation service's goBack instead of finishing; other
		// keys are reported as unhandled.
		if ((KeyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getRepeatCount() == 0)) {
			goBack();
			// 已处理
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

}
