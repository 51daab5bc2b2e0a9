/*
 * Turns an inject service's page params into a menu entity and asks the owning activity's
 * navigation service to open it as an inject web view. Each subclass only fixes the service name
 * that becomes the menu id.
 */
package com.icbc.service;

import com.icbc.pojo.MenuEntity;

/**
 * 门户注入服务的应答处理：用应答中的页面参数打开对应的交易页面(门户交易页)。
 * 各注入服务的回调只区分服务名。
 */
class InjectServiceCallback {
	final ICBCInjectToAppService service;
	final String serviceName;

	InjectServiceCallback(ICBCInjectToAppService service, String serviceName) {
		this.service = service;
		this.serviceName = serviceName;
	}

	void onResult(String pageParams) {
		MenuEntity menu = new MenuEntity();
		menu.setId(serviceName);
		// The type is the enum constant's name, "portaltradewebview".
		menu.setType(ICBCAllMenuService.MenuType.portaltradewebview.toString());
		menu.setParam(pageParams);
		service.activity.navigationService.openInjectWebView(pageParams, menu);
	}
}
