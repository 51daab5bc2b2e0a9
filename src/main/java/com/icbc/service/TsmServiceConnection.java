/*
 * Once the bound remote service connects, reads the secure element state through the card service
 * and unbinds at once, so each bind serves one check. The login state picks the last menu entry's
 * login or logout parameter, split at '|'. An open card turns the entry into a web view entry
 * (logged-in or portal type) that jumps to the first part. An unreadable card shows an alert. Any
 * other state hands the split parameters to a confirm dialog.
 */
package com.icbc.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.gov.gallador.se.client.android.bank.service.remote.IServiceForBank;

import com.icbc.mpay.seadpater.SeType$Stat;
import com.icbc.view.ICBCDialog;

// 绑定TSM客户端银行服务后，按SD卡安全元件状态打开SD卡银行或提示激活
class TsmServiceConnection implements ServiceConnection {
	final ICBCNavigationService service;

	TsmServiceConnection(ICBCNavigationService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		ICBCSpecailCardService card = service.activity.specailCardService;
		int stat = card.getSeTypeStat(card.findMpayDirectory(), IServiceForBank.Stub.asInterface(binder));
		service.activity.unbindService(this);
		boolean login = service.activity.getUserSession().isSessionFlagOn();
		// params[0] is the whole string when it holds no '|'.
		String[] params = (login ? service.lastEntity.getLoginParam() : service.lastEntity.getLogoutParam()).split("\\|");
		if (stat == SeType$Stat.PBCSE_ACT_ICBC || stat == SeType$Stat.ICBCSE_ACT) {// 已开通
			service.lastEntity.setType((login ? ICBCAllMenuService.MenuType.webview
					: ICBCAllMenuService.MenuType.portaltradewebview).toString());
			service.lastEntity.setParam(params[0]);
			service.lastEntity.setOtherParam("jump");
			service.activity.navigationService.navigate(service.lastEntity);
		} else if (stat == SeType$Stat.OTHER_SE) {
			ICBCDialog.createAlertDialog((Context) service.activity, "您手机未读出SD芯片卡，不能使用此功能！").show();
		} else {// 没开通
			new ConfirmDialogState(this, params).show();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
