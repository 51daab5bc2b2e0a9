/*
 * Shows the registration-information step (step 4 of 6) of self-registration, built from the map
 * passed in the launching intent under "result". initViews reads the flash-card flag, registration
 * card number and mobile number from that map. It wires the return, next, agreement and
 * certificate listeners, then switches the form between editable and read-only certificate modes
 * by isFlashCardFlag. Fields are package-private so listener classes such as
 * CertificateClickListener can read certificateText and call showSingleChoiceDialog, which means
 * onCreate must have run initViews first. navigateByFlag turns a reply map into the next screen or
 * a dialog by its iPhoneFlag.
 */
package com.icbc.activity.reg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.service.CardService;
import com.icbc.view.ICBCDialog;
import com.icbc.view.ICBCGuideView;
import com.icbc.view.ICBCHintEditText;
import com.icbc.view.ICBCSelectView;

import java.util.HashMap;

/** 自助注册页面 */
public class SelfRegInput2Activity extends BaseActivity {
	// 注册身份证件下拉框及签约银行借记卡号码文本框
	TextView certificateText;
	/**
	 * Only one of cardNumInput and cardNumText is visible; initViews picks it by isFlashCardFlag.
	 */
	ICBCHintEditText cardNumInput;
	TextView cardNumText;
	// 返回和下一步按钮
	private Button returnButton, nextButton;
	// 用户姓名、登录密码、确认密码输入框
	ICBCHintEditText nameInput, pwdInput, pwdConfirmInput,
			// 客户自定义信息输入框
			custInfoInput,
			// 电子账户别名输入框，电子支付功能开通标志选择框
			ePayAliasInput;
	// 同意服务协议复选框
	CheckBox agreementCheckBox;
	// 注册卡号信息，签约手机号信息，电子支付功能开通标志选择器和电子支付功能开通的各种控件展示容器
	private TextView regCardNumText, mobileNumText;
	ICBCSelectView epayFlagView;
	private LinearLayout epayOpenLayout;
	// 用户交易完成的返回结果
	HashMap result;
	String flashCardFlag, regCardNum, mobileNum;
	// 服务类实例
	CardService service;
	// 查看。选择相应事件
	private View.OnClickListener agreementClickListener = new Input2ContractClickListener(
			this), returnClickListener = new FinishActivityClickListener(
					this), nextClickListener = new SubmitRegClickListener(
							this), certificateClickListener = new CertificateClickListener(
									this);

	/**
	 * Item clicks go to ChoiceItemClickListener along with the same items array; the method always
	 * returns null, so callers get no handle on the shown dialog.
	 */
	AlertDialog showSingleChoiceDialog(String[] items, int checkItem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.small_icon);
		builder.setTitle("请选择");
		builder.setSingleChoiceItems(items, checkItem,
				new ChoiceItemClickListener(this, items));
		builder.create().show();
		return null;
	}

	// 初始化视图组件
	private void initViews() {
		// The launching intent must carry a "result" map; without it result is null and the get
		// calls below throw.
		result = (HashMap) getIntent().getSerializableExtra("result");
		flashCardFlag = (String) result.get("isFlashCardFlag");
		regCardNum = (String) result.get("regCardNum");
		mobileNum = (String) result.get("inmobileNum");
		returnButton = (Button) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(returnClickListener);
		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextClickListener);
		certificateText = (TextView) findViewById(R.id.CertificateSpinner);
		regCardNumText = (TextView) findViewById(R.id.RegCardNum);
		// Puts the card number on a new line below the label already in the layout text.
		regCardNumText.setText(regCardNumText.getText() + "\n" + regCardNum);
		mobileNumText = (TextView) findViewById(R.id.MobileNum);
		cardNumText = (TextView) findViewById(R.id.CardNumText);
		mobileNumText.setText(mobileNum);
		agreementText = (TextView) findViewById(R.id.ReadAgreementText);
		agreementText
				.setText(Html
						.fromHtml("已阅读并接受<font color='#265CFF'><u>《示例金融电子银行个人客户服务协议》</u></font>"));
		agreementText.setOnClickListener(agreementClickListener);
		agreementCheckBox = (CheckBox) findViewById(R.id.ReadAgreementCheckbox);
		cardNumInput = (ICBCHintEditText) findViewById(R.id.CardNum);
		nameInput = (ICBCHintEditText) findViewById(R.id.Name);
		pwdInput = (ICBCHintEditText) findViewById(R.id.UserPwd);
		pwdConfirmInput = (ICBCHintEditText) findViewById(R.id.UserPwdConfirm);
		custInfoInput = (ICBCHintEditText) findViewById(R.id.CustInfo);
		ePayAliasInput = (ICBCHintEditText) findViewById(R.id.ePayCardAlias);
		epayOpenLayout = (LinearLayout) findViewById(R.id.epayOpenLayout);
		epayFlagView = (ICBCSelectView) findViewById(R.id.RegEpayFlag);
		// With flag "0" the user types the certificate number and picks the type, and e-pay
		// opening is offered only when haveRegEpay is "0"; any other flag, including null, takes
		// the read-only branch.
		if ("0".equals(flashCardFlag) == true) {
			epayFlagView.setStatus("1");
			certificateText.setOnClickListener(certificateClickListener);
			cardNumInput.setVisibility(View.VISIBLE);
			cardNumText.setVisibility(View.GONE);
			if ("0".equals((String) result.get("haveRegEpay"))) {
				epayOpenLayout.setVisibility(View.VISIBLE);
			} else {
				epayOpenLayout.setVisibility(View.GONE);
			}
		} else {
			// Read-only mode: credNum fills both the visible text and the hidden input, the type
			// text gets the placeholder colour, and no certificate listener is attached, so the
			// type cannot be changed.
			epayOpenLayout.setVisibility(View.GONE);
			cardNumInput.setVisibility(View.GONE);
			cardNumText.setVisibility(View.VISIBLE);
			cardNumText.setText((String) result.get("credNum"));
			cardNumInput.setText((String) result.get("credNum"));
			certificateText.setText((String) result.get("credTypecredName"));
			certificateText.setTextColor(getResources().getColor(
					R.color.icbcplaceholder));
		}
		ICBCGuideView guide = (ICBCGuideView) findViewById(R.id.ICBCGuideView);
		// Guide bar shows step 4 of 6.
		guide.setStep(6, 4, "输入注册信息");
	}

	/**
	 * Flag "1" opens the confirm screen with the whole map, "2" opens the tips screen with only
	 * tipMsg, and "99" asks yes/no with credTypeErrorTipMsg, "是" going to RetryRegDialogListener
	 * and "否" to DismissDialogListener; the flags are distinct, so at most one branch runs, and
	 * any other flag does nothing.
	 */
	void navigateByFlag(HashMap result, String iPhoneFlag) {
		if ("1".equals(iPhoneFlag)) {
			Intent intent = new Intent();
			intent.setClass(this, SelfRegConfirmActivity.class);
			intent.putExtra("result", result);
			this.startActivity(intent);
			// 设置页面切换动画
			this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
		if ("2".equals(iPhoneFlag)) {
			String data = (String) result.get("tipMsg");
			Intent intent = new Intent();
			intent.setClass(this, SelfRegTipsActivity.class);
			intent.putExtra("tipMsg", data);
			this.startActivity(intent);
			// 设置页面切换动画
			this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
		if ("99".equals(iPhoneFlag)) {
			AlertDialog alert = ICBCDialog.createConfirmDialog(this,
					(String) result.get("credTypeErrorTipMsg"));
			alert.setButton(DialogInterface.BUTTON_POSITIVE, "是",
					new RetryRegDialogListener(this));
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, "否",
					new DismissDialogListener(this));
			alert.show();
		}
	}

	// 用户同意电子银行协议文本框
	private TextView agreementText;

	/**
	 * The layout must be set before initViews, because every findViewById there reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_reg_input2);
		initViews();
	}

}
