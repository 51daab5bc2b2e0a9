/*
 * AlertDialog asking whether to dial the given number. The positive button opens the dialer
 * through ACTION_DIAL with a tel: URI, so the user still starts the call there. The negative
 * button has no listener and only dismisses.
 */
package com.icbc.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Offers to dial a phone number; "呼叫" opens the dialer with it.
 */
public class ICBCCallDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private final String phone;

	public ICBCCallDialog(Activity activity, String phone, String name) {
		super(activity);
		this.phone = phone;
		setTitle("拨打电话");
		setMessage("是否拨打" + name + "电话：" + phone + "？");
		setButton(BUTTON_POSITIVE, "呼叫", this);
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		getOwnerActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}
}
