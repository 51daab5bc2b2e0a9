/*
 * Builds the contact screen: phone, SMS, branch search, and a robot question box capped at 60
 * characters. It also shows either a feiliao row or an IM row with a floating-icon switch.
 * onCreate sets the layout before initViews so that the findViewById calls resolve. Each listener
 * is created in a field initializer with a back-reference to this activity. FeiliaoLoginListener
 * writes appInstalled and installedPackage and then calls showNoticeDialog, whose text and confirm
 * action depend on those two fields.
 */
package com.icbc.activity.contact;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.icbc.activity.base.BaseActivity;
import com.icbc.application.AppConfig;
import com.icbc.directbank.R;
import com.icbc.im.connection.IMManager;
import com.icbc.service.PushServiceHelper;
import com.icbc.view.ICBCDialog;
import com.icbc.view.ICBCSwitchButton;

public class ContactActivity extends BaseActivity {

	private Button phoneButton;
	private Button smsButton;
	private Button feiliaoButton;
	private Button robotButton;
	private Button returnButton;
	private RelativeLayout querynetLayout;
	private RelativeLayout feiliaoLayout;
	private RelativeLayout imLayout;
	private ICBCSwitchButton imFloatSwitch;
	private EditText robotEditText;
	TextWatcher textWatcher = new InputCountWatcher(this);
	private View.OnClickListener robotClickListener = new RobotQueryListener(this);
	private View.OnClickListener feiliaoClickListener = new FeiliaoLoginListener(this);
	private View.OnClickListener phoneClickListener = new ContactDialClickListener(this);
	private View.OnClickListener smsClickListener = new ContactSmsClickListener(this);
	private View.OnClickListener queryNetClickListener = new ContactBranchSearchClickListener(
			this);
	private View.OnClickListener returnClickListener = new ContactCloseClickListener(this);
	private CompoundButton.OnCheckedChangeListener imSwitchListener = new ImSwitchListener(
			this);
	/**
	 * Set by FeiliaoLoginListener once an installed package is found; until then they hold false
	 * and null.
	 */
	boolean appInstalled;
	String installedPackage;

	private void initViews() {
		phoneButton = (Button) findViewById(R.id.contact_phone_button);
		robotButton = (Button) findViewById(R.id.contact_robot_button);
		smsButton = (Button) findViewById(R.id.contact_sms_button);
		feiliaoButton = (Button) findViewById(R.id.contact_feiliao_button);
		returnButton = (Button) findViewById(R.id.returnButton);
		querynetLayout = (RelativeLayout) findViewById(R.id.querynet_btn);
		feiliaoLayout = (RelativeLayout) findViewById(R.id.contact_feiliao_layout);
		imLayout = (RelativeLayout) findViewById(R.id.contact_im_layout);
		imFloatSwitch = (ICBCSwitchButton) findViewById(R.id.ImFloatWindowFlag);
		robotEditText = (EditText) findViewById(R.id.robot_editText);
		// Seeds the counter label with the full allowance; InputCountWatcher rewrites it on each
		// change.
		aQuery.id(R.id.robot_editText_number).text((CharSequence) "还可以输入60个字").getTextView();
		// The LengthFilter and the watcher's clamp both use 60, so they must be changed together.
		robotEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
		robotEditText.addTextChangedListener(textWatcher);

		String feiliaoOpenFlag = AppConfig.getInstance().getFeiliaoOpenFlag();
		if (feiliaoOpenFlag != null && "1".equals(feiliaoOpenFlag)) {
			// The configured name picks between two background and title pairs for the same
			// button.
			if (getConfiguration().getFeiliaoName().equals("飞信")) {
				((com.androidquery.AQuery) (aQuery.id(R.id.contact_feiliao_button)))
						.background(R.drawable.contact_feixin_button_style);
				((com.androidquery.AQuery) (aQuery.id(R.id.contact_feiliao_title)))
						.text(R.string.contact_feixin);
			} else {
				((com.androidquery.AQuery) (aQuery.id(R.id.contact_feiliao_button)))
						.background(R.drawable.contact_feiliao_button_style);
				((com.androidquery.AQuery) (aQuery.id(R.id.contact_feiliao_title)))
						.text(R.string.contact_feiliao);
			}
			feiliaoLayout.setVisibility(View.VISIBLE);
		} else {
			feiliaoLayout.setVisibility(View.GONE);
		}

		// This block runs after the flag check and overrides it. With IM available, the IM row
		// shows and the feiliao row is hidden. Without IM, the feiliao row is shown even when the
		// flag check hid it.
		if (PushServiceHelper.isImAvailable()) {
			if (PushServiceHelper.isPushEnabled()) {
				imLayout.setVisibility(View.VISIBLE);
				feiliaoLayout.setVisibility(View.GONE);
				if (IMManager.isFloatIconShown(thisActivity)) {
					imFloatSwitch.setChecked(true);
				} else {
					imFloatSwitch.setChecked(false);
				}
			} else {
				imLayout.setVisibility(View.VISIBLE);
				feiliaoLayout.setVisibility(View.GONE);
				// Without push, the switch is disabled and its checked state is left as the layout
				// set it.
				imFloatSwitch.setEnabled(false);
			}
		} else {
			feiliaoLayout.setVisibility(View.VISIBLE);
			imLayout.setVisibility(View.GONE);
		}

		phoneButton.setOnClickListener(phoneClickListener);
		smsButton.setOnClickListener(smsClickListener);
		feiliaoButton.setOnClickListener(feiliaoClickListener);
		robotButton.setOnClickListener(robotClickListener);
		querynetLayout.setOnClickListener(queryNetClickListener);
		returnButton.setOnClickListener(returnClickListener);
		// Attached after the setChecked calls above, so setting the initial state does not trigger
		// ImSwitchListener.
		imFloatSwitch.setOnCheckedChangeListener(imSwitchListener);
	}

	/**
	 * Builds the message from a shared opening plus a suffix chosen by appInstalled and the
	 * configured name. When no app is installed and the name equals the checked literal, the
	 * message is replaced rather than appended to.
	 */
	final void showNoticeDialog() {
		String message = "尊敬的客户，您好！星河在线客服提供业务咨询、公共信息查询（如利率、汇率、黄金价格等）服务，";

		if (appInstalled) {
			if (getConfiguration().getFeiliaoName().equals("飞信")) {
				message += "使用在线客服（飞信）系统将自动跳转至飞信程序并退出星河手机客户端页面，请您在飞信中选择“星河电子服务”获取我行便捷的移动在线金融服务。\n是否继续？";
			} else {
				message += "使用在线客服（飞聊）系统将自动跳转至飞聊程序并退出星河手机客户端页面，请您在飞聊中选择“星河助手”获取我行便捷的移动在线金融服务。\n是否继续？";
			}
		} else {
			if (getConfiguration().getFeiliaoName().equals("飞信")) {
				message = "尊敬的客户，您好！星河移动在线客服提供业务咨询、公共信息查询（如利率、汇率、黄金价格等）服务，您安装飞信程序，登录并关注我行账号“星河电子服务”后获取我行便捷的移动在线金融服务。\n是否下载？";
			} else {
				message += "使用在线客服（飞聊）需要先安装飞聊程序，请您下载安装后登录飞聊程序选择“星河助手”获取我行便捷的移动在线金融服务。\n是否下载？";
			}
		}

		AlertDialog builer = ICBCDialog.createAlertDialog(
				this, message);
		// The confirm label sits on the negative slot and runs NoticeConfirmListener. The cancel
		// label sits on the positive slot and only dismisses the dialog.
		builer.setButton(AlertDialog.BUTTON_NEGATIVE,
				"确认", new NoticeConfirmListener(this));
		builer.setButton(AlertDialog.BUTTON_POSITIVE,
				"取消", new NoticeCancelListener(this));
		builer.show();
	}


	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_contact);
		initTabbar();
		initViews();
	}

}
