/*
 * Shows the SMS verification-code step (step 3 of 6) of self-registration. initViews reads
 * outMessageNo and outVerifyNo from the launching intent and puts outMessageNo in the prompt, so
 * the user can match the text message. Both values and the code input stay in package-private
 * fields for the listener classes. onCreate starts SMS monitoring with an SmsCodeAutoFillHandler
 * after initViews, and onDestroy stops that observation.
 */
package com.icbc.activity.reg;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.service.CardService;
import com.icbc.view.ICBCGuideView;

/** 自助注册界面 */
public class SelfRegInputVerifyCodeActivity extends BaseActivity {
	// 返回、下一步按钮
	private Button returnButton, nextButton;
	// 验证码输入框
	EditText verifyCodeInput;
	// 业务编号文本框
	private TextView outMessageNoText;
	// 业务编号、验证码校验数据
	String outMessageNo, outVerifyNo;
	// 服务类实例
	CardService service;
	// 以下定义按钮点击事件
	private View.OnClickListener returnClickListener = new ConfirmFinishListener(
			this), nextClickListener = new VerifyCodeSubmitClickListener(this);

	// 初始化视图组件
	private void initViews() {
		// 初始化返回、下一步按钮
		returnButton = (Button) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(returnClickListener);
		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextClickListener);
		// 初始化验证码输入框
		verifyCodeInput = (EditText) findViewById(R.id.VerifyCode);
		// 初始化业务编号文本框
		outMessageNoText = (TextView) findViewById(R.id.OutMessageNo);
		outMessageNo = getIntent()
				.getStringExtra("outMessageNo");
		// A missing extra shows "null" in the prompt, because string concatenation turns a null
		// reference into that text.
		outMessageNoText.setText("请输入业务编号为" + outMessageNo + "的短信验证码");
		ICBCGuideView guide = (ICBCGuideView) findViewById(R.id.ICBCGuideView);
		guide.setStep(6, 3, "确认手机号");
		outVerifyNo = getIntent().getStringExtra(
				"outVerifyNo");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_reg_inputverifycode);
		initViews();
		// 开启所监听短信Handler
		this.initSMSMonitorService(smsHandler);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Depends on smsMonitorService having been set up by initSMSMonitorService in onCreate.
        this.smsMonitorService.stopObserving();
    }

	// 用于获取短信监听结果的Handler
    private Handler smsHandler = new SmsCodeAutoFillHandler(this);
}
