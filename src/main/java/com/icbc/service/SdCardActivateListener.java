/*
 * Dialog button listener that opens the service's last menu entity again, this time with the
 * activation page.
 */
package com.icbc.service;

import android.content.DialogInterface;

// 确定激活：以激活页面(params[1])打开已登录的SD卡银行菜单
class SdCardActivateListener implements DialogInterface.OnClickListener {
	final ICBCNavigationService service;
	final String[] params;

	SdCardActivateListener(ICBCNavigationService service, String[] params) {
		this.service = service;
		this.params = params;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// This changes the shared lastEntity in place, and params needs at least two entries.
		service.lastEntity.setParam(params[1]);
		service.lastEntity.setOtherParam("jump");
		// The navigation goes through the activity's navigation service instead of being called
		// directly on this service.
		service.activity.navigationService.navigate(service.lastEntity);
	}
}
