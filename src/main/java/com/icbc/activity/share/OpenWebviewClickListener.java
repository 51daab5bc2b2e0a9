/*
 * On a dialog button tap, builds a new MenuEntity of the webview type with needLogin "1" and the
 * share string given at construction as its parameter. It then hands that entity to the activity's
 * navigation service to open.
 */
package com.icbc.activity.share;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService.MenuType;

class OpenWebviewClickListener implements OnClickListener {
	final ShareToOtherPlatformActivity activity;
	final String shareParam;

	OpenWebviewClickListener(final ShareToOtherPlatformActivity activity,
			final String shareParam) {
		this.activity = activity;
		this.shareParam = shareParam;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MenuEntity menu = new MenuEntity();
		menu.setType(MenuType.webview.toString());
		menu.setNeedLogin("1");
		menu.setParam(shareParam);
		activity.thisActivity.navigationService.openMenu(menu);
	}
}
