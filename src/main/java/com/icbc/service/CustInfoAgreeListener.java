/*
 * Click handler for the consent popup: it dismisses the popup and opens the merchant page with the
 * menu, key and data captured when it was built.
 */
package com.icbc.service;

import android.view.View;

import com.icbc.pojo.MenuEntity;

// 同意向商户提供客户信息：关闭弹窗，以完整信息打开商户页面
class CustInfoAgreeListener implements View.OnClickListener {
	final ICBCNavigationService service;
	final MenuEntity menu;
	final String key;
	final String data;

	CustInfoAgreeListener(ICBCNavigationService service, MenuEntity menu, String key, String data) {
		this.service = service;
		this.menu = menu;
		this.key = key;
		this.data = data;
	}

	@Override
	public void onClick(View v) {
		// The popup is dismissed first, so it is gone before the merchant page opens.
		service.popupWindow.dismiss();
		service.openMerchantWebView(menu, key, data);
	}
}
