/*
 * On any message, it reads menuId and injectParams from the params it was built with and looks the
 * menu up in the cached inject config. If the entry names a known service, the matching inject
 * method runs; otherwise the menu id is used for a jump. Errors are logged and stop navigation.
 */
package com.icbc.service;

import android.os.Handler;
import android.os.Message;

import com.icbc.util.AppLogger;

import java.util.HashMap;

/**
 * 门户注入登录后的处理。页面参数 menuId 先在注入配置(INJECT_XML)中查找：配置了 service 的
 * 调用对应的注入服务(参数 injectParams 形如 "k:v|k:v")；否则按菜单 id 跳转，injectParams 为
 * Base64 编码的 "k=v&..."。
 */
class NavigationParamsCallback extends Handler {
	final ICBCInjectToAppService service;
	final HashMap<String, String> params;

	NavigationParamsCallback(ICBCInjectToAppService service, HashMap<String, String> params) {
		this.service = service;
		this.params = params;
	}

	@Override
	public void handleMessage(Message msg) {
		// The message itself is ignored; all input comes from the params map captured at
		// construction.
		String menuId = params.get("menuId");
		String injectParams = params.get("injectParams");
		try {
			// The cache may be null, and then every menu id goes to jumpToMenu.
			HashMap<String, HashMap<String, Object>> config = ICBCInjectToAppService.getCachedMenus();
			HashMap<String, Object> entry = config == null ? null : config.get(menuId);
			// A missing config or entry gives "", and an entry without "service" gives "null"
			// through String.valueOf. Neither matches below, so both fall through to jumpToMenu.
			String name = entry == null ? "" : String.valueOf(entry.get("service"));
			// Matching is exact and case-sensitive, and each service name calls exactly one inject
			// method.
			if ("fundsubscribe".equals(name))
				service.injectFundSubscribe(injectParams);
			else if ("goldimmetrade".equals(name))
				service.injectGoldImmeTrade(injectParams);
			else if ("goldentrusttrade".equals(name))
				service.injectGoldEntrustTrade(injectParams);
			else if ("realgoldentrustbuy".equals(name))
				service.injectRealGoldEntrustBuy(injectParams);
			else if ("realgoldentrustsell".equals(name))
				service.injectRealGoldEntrustSell(injectParams);
			else if ("futuresgoldrealentrust".equals(name))
				service.injectFuturesGoldRealEntrust(injectParams);
			else if ("financeproductbuy".equals(name))
				service.injectFinanceProductBuy(injectParams);
			else if ("foreignexchangeimmetrade".equals(name))
				service.injectForeignExchangeImmeTrade(injectParams);
			else if ("foreignexchangeentrusttrade".equals(name))
				service.injectForeignExchangeEntrustTrade(injectParams);
			else if ("giftquery".equals(name))
				service.injectGiftQuery(injectParams);
			else if ("giftexchange".equals(name))
				service.injectGiftExchange(injectParams);
			else if ("epayopen".equals(name))
				service.injectEpayOpen(injectParams);
			else
				service.jumpToMenu(menuId, injectParams);
		} catch (Exception e) {
			// Any exception from the lookup or an inject call is logged and swallowed, so that
			// message causes no navigation.
			AppLogger.logError(e);
		}
	}
}
