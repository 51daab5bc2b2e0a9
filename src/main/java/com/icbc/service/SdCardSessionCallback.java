/*
 * Session callback that changes the last menu entity into a portal trade page for activation and
 * navigates to it.
 */
package com.icbc.service;

import com.icbc.pojo.HttpRespEntity;

// 未登录且卡未激活：建立会话后以门户交易页面打开激活页面(params[1])
class SdCardSessionCallback implements HttpCallback {
	final ICBCNavigationService service;
	final String[] params;

	SdCardSessionCallback(ICBCNavigationService service, String[] params) {
		this.service = service;
		this.params = params;
	}

	@Override
	public void onCallBack(HttpRespEntity resp) {
		// The reply is not read; getting this callback is enough to go on, and the type is
		// switched before the other fields are set.
		service.lastEntity.setType(ICBCAllMenuService.MenuType.portaltradewebview.toString());
		service.lastEntity.setParam(params[1]);
		// "jump" is set the same way as in the logged-in activate path.
		service.lastEntity.setOtherParam("jump");
		service.activity.navigationService.navigate(service.lastEntity);
	}
}
