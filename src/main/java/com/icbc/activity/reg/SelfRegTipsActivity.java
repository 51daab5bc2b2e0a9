/*
 * Shows a tip message during self-registration. The text comes from the tipMsg intent extra, which
 * SelfRegInput2Activity.navigateByFlag supplies for flag "2", and the return and next buttons hand
 * off to TipsFinishListener and TipsNextClickListener.
 */
package com.icbc.activity.reg;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.service.CardService;

/** 自助注册界面 */
public class SelfRegTipsActivity extends BaseActivity {
	// 提示信息文本框
	private TextView tipText;
	// 返回、下一步按钮
	private Button returnButton, nextButton;
	// 服务类实例
	CardService service;
	// 以下定义按钮点击事件
	private View.OnClickListener returnClickListener = new TipsFinishListener(this),
			nextClickListener = new TipsNextClickListener(this);

	// 初始化视图组件
	private void initViews() {
		// 初始化返回、下一步按钮
		returnButton = (Button) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(returnClickListener);
		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextClickListener);
		// 初始化提示信息文本框
		tipText = (TextView) findViewById(R.id.TipText);
		String tip = getIntent().getStringExtra("tipMsg");
		tipText.setText(tip);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up the buttons and the tip text.
		setContentView(R.layout.activity_self_reg_tip);
		initViews();
	}
}
