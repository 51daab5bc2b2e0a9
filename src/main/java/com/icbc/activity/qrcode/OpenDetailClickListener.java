/*
 * Opens the detail list from the scanner. It builds a menu entry of type nativeobject, with
 * needLogin "0" and QRCodeDetailActivity's class name as its parameter, and passes it to the
 * navigation service. Failures are only printed.
 */
package com.icbc.activity.qrcode;

import android.view.View;
import android.view.View.OnClickListener;

import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService.MenuType;

class OpenDetailClickListener implements OnClickListener {

	final QRCodeScanActivity activity;
	
	OpenDetailClickListener(QRCodeScanActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		try {
			MenuEntity bakMenu = new MenuEntity();

			bakMenu.setType(MenuType.nativeobject.toString());
			bakMenu.setNeedLogin("0");
			bakMenu.setParam(QRCodeDetailActivity.class.getName());

			activity.thisActivity.navigationService.openMenu(bakMenu);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
