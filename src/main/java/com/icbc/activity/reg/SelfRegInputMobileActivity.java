/*
 * Shows the card and mobile-number step (step 2 of 6) of self-registration. initViews wires the
 * buttons, the card-type radio group and the certificate-type field to package listener classes,
 * then picks one of two layouts. When the intent carries a non-empty sdCardNum, that number is
 * shown fixed and the card-type choice is hidden; otherwise the user enters a card number and
 * chooses a card type. Listeners share state through package-private fields, for example cardType,
 * which CardTypeCheckListener rewrites. handleRegResult turns a registration reply map into the
 * next screen or a dialog according to its iPhoneFlag.
 */
package com.icbc.activity.reg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.service.CardService;
import com.icbc.view.ICBCDialog;
import com.icbc.view.ICBCGuideView;
import com.icbc.view.ICBCHintEditText;

import java.util.HashMap;

/** 自助注册界面 */
public class SelfRegInputMobileActivity extends BaseActivity {
	/**
	 * Never null after initViews, because a missing extra becomes "", which selects the card-entry
	 * layout.
	 */
	String sdCardNum = "";
	/**
	 * Starts as "0"; CardTypeCheckListener sets "0" or "1", and initViews forces "0" when
	 * sdCardNum is given.
	 */
	String cardType = "0";
	// 返回、下一步按钮
	private Button returnButton, nextButton;
	// 手机号和卡号文本框
	ICBCHintEditText mobileNumInput, cardNumInput, pwdInput, pwdConfirmInput,
			credNumInput, flashCardSerialInput;
	// 卡类型选择框
	private RadioGroup cardTypeGroup;
	// 证件类型选择框
	TextView certificateText;
	// 服务类实例
	CardService service;
	// 卡类型更改时的操作
	private RadioGroup.OnCheckedChangeListener cardTypeListener = new CardTypeCheckListener(
			this);

	// 以下事件处理主要是处理返回、下一步按钮
	private View.OnClickListener returnClickListener = new CloseClickListener(
			this), nextClickListener = new RegCardSubmitClickListener(this),
			certificateClickListener = new CertificateTypeClickListener(this);

	/**
	 * Item clicks go to CertificateTypeSelectListener with the same items array; the method always
	 * returns null, so callers get no dialog handle.
	 */
	final AlertDialog showSingleChoiceDialog(String[] items, int checkItem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.small_icon);
		builder.setTitle("请选择");
		builder.setSingleChoiceItems(items, checkItem,
				new CertificateTypeSelectListener(this, items));
		builder.create().show();
		return null;
	}

	// 初始化视图组件
	private void initViews() {
		// 初始化返回、下一步按钮
		returnButton = (Button) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(returnClickListener);
		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextClickListener);
		// 识别手机号文本框
		mobileNumInput = (ICBCHintEditText) findViewById(R.id.MobileNum);
		// 初始化卡号文本框
		cardNumInput = (ICBCHintEditText) findViewById(R.id.CardText);
		// 初始化证件号码文本框
		credNumInput = (ICBCHintEditText) findViewById(R.id.CredNum);
		// 初始化闪付卡序列号文本框
		flashCardSerialInput = (ICBCHintEditText) findViewById(R.id.FlashCardSerialText);
		// 初始化手机两次密码文本框
		pwdInput = (ICBCHintEditText) findViewById(R.id.PwdText1);
		pwdConfirmInput = (ICBCHintEditText) findViewById(R.id.PwdText2);
		// 初始化卡类型选择框
		cardTypeGroup = (RadioGroup) findViewById(R.id.cardTypeRadioGroup);
		cardTypeGroup.setOnCheckedChangeListener(cardTypeListener);
		// 初始化证件类型选择框
		certificateText = (TextView) findViewById(R.id.CertificateSpinner);
		certificateText.setOnClickListener(certificateClickListener);
		sdCardNum = getIntent().getStringExtra("sdCardNum");
		sdCardNum = (sdCardNum == null) ? "" : sdCardNum;
		// A non-empty number hides the selection layout and the editable card field, shows the
		// number in sdCardText and fixes cardType to "0".
		if (sdCardNum.length() > 0) {
			ICBCGuideView guide = (ICBCGuideView) findViewById(R.id.ICBCGuideView);
			guide.setStep(6, 2, "输入手机号及卡密码");
			aQuery.id(R.id.selectLayout).gone();
			cardType = "0";
			aQuery.id(R.id.sdCardText).visible().text((CharSequence) sdCardNum);
			aQuery.id(R.id.CardText).gone();
		} else {
			// With an empty sdCardNum the card-type selection and card field are shown, and the
			// fixed sdCardText is hidden.
			ICBCGuideView guide = (ICBCGuideView) findViewById(R.id.ICBCGuideView);
			guide.setStep(6, 2, "输入注册卡及手机号");
			aQuery.id(R.id.selectLayout).visible();
			aQuery.id(R.id.CardText).visible();
			aQuery.id(R.id.sdCardText).gone();
		}
	}

	/** 按 iPhoneFlag 处理注册交易结果 */
	final void handleRegResult(HashMap result) {
		// 解析字段
		String outMessageNo = (String) result.get("outMessageNo");
		// outMessageNo and outVerifyNo are only used by flag "1", which passes both to the
		// verification-code screen.
		String outVerifyNo = (String) result.get("outVerifyNo");
		String iphoneFlag = (String) result.get("iPhoneFlag");

		// 按标识位进行跳转处理
		if ("1".equals(iphoneFlag)) {
			Intent intent = new Intent();
			intent.setClass(this, SelfRegInputVerifyCodeActivity.class);
			intent.putExtra("outMessageNo", outMessageNo);
			intent.putExtra("outVerifyNo", outVerifyNo);
			this.startActivity(intent);
			// 设置页面切换动画
			this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
		// Flags "2" and "3" both open the error screen, each with its own fixed message; unlisted
		// flags or a missing iPhoneFlag do nothing.
		if ("2".equals(iphoneFlag)) {
			Intent intent = new Intent();
			intent.setClass(this, SelfRegErrorActivity.class);
			intent.putExtra("errorMsg",	"尊敬的客户，您的银行卡密码过于简单，为了保障您的账户安全，请您到我行网点注册开通手机银行或修改银行卡密码后再行注册，感谢您的支持");
			this.startActivity(intent);
			// 设置页面切换动画
			this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
		if ("3".equals(iphoneFlag)) {
			Intent intent = new Intent();
			intent.setClass(this, SelfRegErrorActivity.class);
			intent.putExtra("errorMsg","您已经注册我行的手机银行业务，请将该卡加为手机银行注册卡方可办理各项业务。");
			this.startActivity(intent);
			// 设置页面切换动画
			this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
		// "99" asks a yes/no question with the server's credTypeErrorTipMsg: "是" goes to
		// RegDialogConfirmListener and "否" to DialogDismissListener.
		if ("99".equals(iphoneFlag)) {
			AlertDialog alert = ICBCDialog.createConfirmDialog(this,
					(String) result.get("credTypeErrorTipMsg"));
			alert.setButton(DialogInterface.BUTTON_POSITIVE, "是",
					new RegDialogConfirmListener(this));
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, "否",
					new DialogDismissListener(this));
			alert.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before initViews looks up its views.
		setContentView(R.layout.activity_self_reg_inputmobile);
		initViews();
	}
}
