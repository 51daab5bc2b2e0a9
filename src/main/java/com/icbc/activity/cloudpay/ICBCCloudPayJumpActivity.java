/*
 * Shows a non-cancelable NFC usage dialog as soon as the screen is created. On Continue it stores
 * the "don't show again" choice, splits the menu parameter and opens the cloud-pay page in a web
 * view through the navigation service. Either button finishes the activity.
 */
package com.icbc.activity.cloudpay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import com.icbc.activity.base.BaseActivity;
import com.icbc.pojo.MenuEntity;
import com.icbc.util.DeviceInfo;

/**
 * 云支付入口：首次进入先提示使用方法(可选“不再提示”)，然后打开云支付交易页面。
 * 菜单参数形如 "ICBCCloudPayJumpActivity?交易参数|tItem|interactionId"。
 */
public class ICBCCloudPayJumpActivity extends BaseActivity implements DialogInterface.OnClickListener {

	private CheckBox noTip;

	public static void launch(BaseActivity activity, String name, String param, String tItem, String interactionId) {
		// Appends tItem and interactionId as extra query fields, so param "a=1", tItem "T" and
		// interactionId "9" give "a=1&tItem=T&interactionId=9".
		activity.navigationService.openWebView(null, param + "&tItem=" + tItem + "&interactionId=" + interactionId, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noTip = new CheckBox(this);
		noTip.setText("不再提示");
		// setCancelable(false) means the dialog closes only through its two buttons, both of which
		// are handled by onClick.
		new AlertDialog.Builder(this).setTitle("云支付")
				.setMessage("使用云支付时请打开手机NFC功能，付款时将手机靠近POS机即可。")
				.setView(noTip).setCancelable(false)
				.setPositiveButton("继续", this).setNegativeButton("取消", this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// The choice is saved only when Continue is pressed; Cancel discards it.
			if (noTip.isChecked())
				DeviceInfo.saveValue("cloudpay_no_tip", "true");
			MenuEntity menu = (MenuEntity) getIntent().getSerializableExtra("menu");
			// For "ICBCCloudPayJumpActivity?x=1|T|9" the text after '?' is "x=1|T|9", and
			// splitting on a literal '|' gives ["x=1", "T", "9"]; with no '?', indexOf gives -1,
			// so the whole string is split, and fewer than three fields throws on parts[1] or
			// parts[2].
			String[] parts = menu.getParam().substring(menu.getParam().indexOf("?") + 1).split("\\|");
			launch(this, menu.getName(), parts[0], parts[1], parts[2]);
		}
		// Runs for both buttons, so this screen does not stay behind the page it opened.
		finish();
	}
}
