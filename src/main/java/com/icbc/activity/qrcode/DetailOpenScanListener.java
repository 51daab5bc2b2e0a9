/*
 * Opens the scanner from the detail list. It builds a menu entry of type nativeobject, with
 * needLogin "0" and QRCodeScanActivity's class name as its parameter, and hands it to the
 * navigation service. Failures are only printed.
 */
package com.icbc.activity.qrcode;

import android.view.View;
import android.view.View.OnClickListener;

import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService.MenuType;

class DetailOpenScanListener implements OnClickListener {

	final QRCodeDetailActivity activity;
	
	DetailOpenScanListener(QRCodeDetailActivity activity)
	{
		this.activity=activity;
	}
	
	/** 扫一扫按钮点击时 */
	@Override
	public void onClick(View v) {
		try {
			MenuEntity bakMenu = new MenuEntity();
			bakMenu.setType(MenuType.nativeobject.toString());
			bakMenu.setNeedLogin("0");
			bakMenu.setParam(QRCodeScanActivity.class.getName());

			activity.thisActivity.navigationService.openMenu(bakMenu);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
