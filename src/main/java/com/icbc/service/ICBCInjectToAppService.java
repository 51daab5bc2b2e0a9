/*
 * Routes portal-injection requests from a host activity into app menus and transaction pages.
 * jumpToMenu finds a menu by id in the maps from ICBCAllMenuService, copies it or applies
 * parameters, marks the copy as needing login and opens it through the activity's
 * navigationService. inject hands a parameter map to a NavigationParamsCallback through
 * ensureLoggedIn. The inject* methods turn a parameter string into a map and start a new
 * AsyncTaskInjectServices with a page-specific callback and page name. A static menu cache parsed
 * by MenuConfigParser is shared by all instances; it is built on first read or replaced by
 * loadConfig and reloadConfig.
 */
package com.icbc.service;

import com.icbc.activity.base.BaseActivity;
import com.icbc.application.AppConfig;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.directbank.R;
import com.icbc.pojo.MenuEntity;
import com.icbc.service.AsyncTaskInjectServices.InjectReturnType;
import com.icbc.util.AppLogger;
import com.icbc.util.MenuConfigParser;
import com.icbc.view.ICBCDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

//门户注入
public class ICBCInjectToAppService {

	private static final String TAG = "ICBCInjectToAppService";
	/**
	 * Shared by every instance. It stays null until loadConfig runs, and loadConfig stores
	 * whatever MenuConfigParser.parse returns.
	 */
	private static HashMap<String, HashMap<String, Object>> cachedMenus;

	/** 网络请求异步线程 */
	private AsyncTaskInjectServices asyncInjectTask;
	/**
	 * Supplies navigationService for opening menus and login checks, and the context for dialogs,
	 * string resources and each async task.
	 */
	BaseActivity activity;

	public ICBCInjectToAppService(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Loads lazily from the AppConfig inject XML path on first use. If the parse result is null,
	 * every later call parses the file again.
	 */
	public static HashMap<String, HashMap<String, Object>> getCachedMenus() {
		if (cachedMenus == null) {
			loadConfig(AppConfig.getInstance().getInjectXml());
		}
		return cachedMenus;
	}

	/**
	 * Same as loadConfig. The cache is replaced whether or not it was already loaded.
	 */
	public static void reloadConfig(String pathString) {
		loadConfig(pathString);
	}

	/**
	 * A null or empty id is rejected with an exception before any lookup. A valid id that matches
	 * no menu throws nothing.
	 */
	final void jumpToMenu(final String menuId, String params) throws Exception {
		if (menuId == null || "".equals(menuId)) {
			AppLogger.log(TAG, "门户注入菜单id为空");
			throw new Exception("门户注入菜单id为空");
		}
		MenuEntity menuEntity;
		// DirectBank clients search only the raw main-menu map. A miss there does nothing at all:
		// no dialog and no exception.
		if (Constants.clientVersionType == ClientVersionType.DirectBank) {
			menuEntity = ICBCAllMenuService.getRawMainMenuById().get(menuId);
			if (menuEntity != null) {
				if (params != null && params.length() > 0) {
					menuEntity = ICBCAllMenuService.applyParams(menuEntity,
							params);
				} else {
					// 复制菜单，避免设置needLogin时改动原菜单
					menuEntity = (MenuEntity) menuEntity.clone();
				}
				// Forces the opened copy to require login, whatever the cached menu says.
				menuEntity.setNeedLogin("1");
				activity.navigationService.openMenu(menuEntity);
			}
		} else {
			// Sub-menus are searched before main menus, so an id present in both maps opens the
			// sub-menu entry.
			try {
				menuEntity = ICBCAllMenuService.getSubMenuById().get(menuId);
				if (menuEntity == null) {
					menuEntity = ICBCAllMenuService.getMainMenuById().get(menuId);
				}
			} catch (Exception e1) {
				AppLogger.log(TAG, "门户注入出错" + e1);
				throw new Exception("门户注入出错");
			}
			if (menuEntity != null) {
				if (params != null && params.length() > 0) {
					menuEntity = ICBCAllMenuService.applyParams(menuEntity,
							params);
				} else {
					// 复制菜单，避免设置needLogin时改动原菜单
					menuEntity = (MenuEntity) menuEntity.clone();
				}
				menuEntity.setNeedLogin("1");
				activity.navigationService.openMenu(menuEntity);
			} else {
				// No menu was found. Full clients get an alert with the jump_menu_not_support_full
				// text, and all other client types get the generic unsupported-menu dialog.
				if (Constants.clientVersionType == ClientVersionType.Full) {
					ICBCDialog.createAlertDialog(activity,
							activity.getString(R.string.jump_menu_not_support_full))
							.show();
				} else {
					ICBCDialog.createMenuUnsupportedDialog(activity).show();
				}
			}
		}
	}

	/**
	 * Does not navigate directly. The callback, built with this service and the map, is passed to
	 * ensureLoggedIn, which decides when it runs.
	 */
	public void inject(HashMap<String, String> paramMap) {
		NavigationParamsCallback navCallback = new NavigationParamsCallback(
				this, paramMap);
		activity.navigationService.ensureLoggedIn(navCallback, true);
	}

	public enum InjectType {
		Inject, MobilelifeInjectLogin
	};

	/**
	 * Replaces the shared cache unconditionally, including with null if parsing yields null.
	 */
	public static void loadConfig(String pathString) {
		cachedMenus = MenuConfigParser.parse(pathString);
	}

	// 门户注入基金买入
	final void injectFundSubscribe(String params) {
		// Splits only on ':', so just one pair is used. "fundCode:001" gives {fundCode=001}, and
		// in "a:b:c" the "c" is dropped. A string without ':' throws IndexOutOfBoundsException at
		// get(1).
		ArrayList<String> strList = new ArrayList<String>(
				Arrays.asList(params.split("\\:")));

		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(strList.get(0), strList.get(1));

		FundSubscribeCallback fundSubscribeCallback = new FundSubscribeCallback(
				this);
		// A new task is created for each request, and its reference replaces the previous one in
		// the field.
		asyncInjectTask = new AsyncTaskInjectServices(activity);
		// Passes the callback, the pageParams return type, the page name and the parameter map.
		asyncInjectTask.execute(fundSubscribeCallback,
				InjectReturnType.pageParams, "fundsubscribe", paramMap);
	}

	// 门户注入黄金即时交易
	final void injectGoldImmeTrade(String params) {
		HashMap<String, String> paramMap = new HashMap<String, String>();

		// Expects "key:value|key:value". For example, "a:1|b:2" yields {a=1, b=2}, and a repeated
		// key keeps its last value.
		ArrayList<String> strList = new ArrayList<String>(
				Arrays.asList(params.split("\\|")));

		for (String str : strList) {
			// Any text after a second ':' in a segment is dropped. A segment without ':',
			// including an empty params string, throws ArrayIndexOutOfBoundsException at
			// menuParam[1].
			String menuParam[] = str.split("\\:");
			paramMap.put(menuParam[0], menuParam[1]);
		}
		GoldImmeTradeCallback goldImmeTradeCallback = new GoldImmeTradeCallback(
				this);
		asyncInjectTask = new AsyncTaskInjectServices(activity);
		asyncInjectTask.execute(goldImmeTradeCallback,
				InjectReturnType.pageParams, "goldimmetrade", paramMap);
	}

	// 门户注入黄金委托交易
	final void injectGoldEntrustTrade(String params) {
		HashMap<String, String> paramMap = new HashMap<String, String>();

		// Same "key:value|key:value" parsing and failure cases as injectGoldImmeTrade.
		ArrayList<String> strList = new ArrayList<String>(
				Arrays.asList(params.split("\\|")));

		for (String str : strList) {
			String menuParam[] = str.split("\\:");
			paramMap.put(menuParam[0], menuParam[1]);
		}

		GoldEntrustTradeCallback goldEntrustTradeCallback = new GoldEntrustTradeCallback(
				this);
		asyncInjectTask = new AsyncTaskInjectServices(activity);
		asyncInjectTask.execute(goldEntrustTradeCallback,
				InjectReturnType.pageParams, "goldentrusttrade", paramMap);
	}

	// 门户注入实物黄金委托买入
	final void injectRealGoldEntrustBuy(String params) {
		HashMap<String, String> paramMap = new HashMap<String, String>();

		// Same pair parsing as injectGoldImmeTrade, sent under page name realgoldentrustbuy.
		ArrayList<String> strList = new ArrayList<String>(
				Arrays.asList(params.split("\\|")));

		for (String str : strList) {
			String menuParam[] = str.split("\\:");
			paramMap.put(menuParam[0], menuParam[1]);
		}

		RealGoldEntrustBuyCallback realGoldEntrustBuyCallback = new RealGoldEntrustBuyCallback(
				this);
		asyncInjectTask = new AsyncTaskInjectServices(activity);
		asyncInjectTask.execute(realGoldEntrustBuyCallback,
				InjectReturnType.pageParams, "realgoldentrustbuy", paramMap);
	}

	// 门户注入实物黄金委托卖出
	final void injectRealGoldEntrustSell(String params) {
		HashMap<String, String> paramMap = new HashMap<String, String>();

		// Same pair parsing as injectGoldImmeTrade, sent under page name realgoldentrustsell.
		ArrayList<String> strList = new ArrayList<String>(
				Arrays.asList(params.split("\\|")));

		for (String str : strList) {
			String menuParam[] = str.split("\\:");
			paramMap.put(menuParam[0], menuParam[1]);
		}

		RealGoldEntrustSellCallback realGoldEntrustSellCallback = new RealGoldEntrustSellCallback(
				this);
		asyncInjectTask = new AsyncTaskInjectServices(activity);
		asyncInjectTask.execute(realGoldEntrustSellCallback,
				InjectReturnType.pageParams, "realgoldentrustsell", paramMap);
	}

	// 门户注入期金以及实物委托类
	final void injectFuturesGoldRealEntrust(String params) {
		HashMap<String, String> paramMap = new HashMap<String, String>();

		// Same pair parsing as injectGoldImmeTrade, sent under page name futuresgoldrealentrust.
		ArrayList<String> strList = new ArrayList<String>(
				Arrays.asList(params.split("\\|")));

		for (String str : strList) {
			String menuParam[] = str.split("\\:");
			paramMap.put(menuParam[0], menuParam[1]);
		}

		FuturesGoldRealEntrustCallback futuresGoldRealEntrustCallback = new FuturesGoldRealEntrustCallback(
				this);
		asyncInjectTask = new AsyncTaskInjectServices(activity);
		asyncInjectTask.execute(futuresGoldRealEntrustCallback,
				InjectReturnType.pageParams, "futuresgoldrealentrust", paramMap);
	}

	// 门户注入理财直销购买
	final void injectFinanceProductBuy(String params) {
		HashMap<String, String> paramMap = new HashMap<String, String>();

		// Same pair parsing as injectGoldImmeTrade, sent under page name financeproductbuy.
		ArrayList<String> strList = new ArrayList<String>(
				Arrays.asList(params.split("\\|")));

		for (String str : strList) {
			String menuParam[] = str.split("\\:");
			paramMap.put(menuParam[0], menuParam[1]);
		}

		FinanceProductBuyCallback financeProductBuyCallback = new FinanceProductBuyCallback(
				this);
		asyncInjectTask = new AsyncTaskInjectServices(activity);
		asyncInjectTask.execute(financeProductBuyCallback,
				InjectReturnType.pageParams, "financeproductbuy", paramMap);
	}

	// 门户注入外汇即时交易
	final void injectForeignExchangeImmeTrade(String params) {
		HashMap<String, String> paramMap = new HashMap<String, String>();

		// Same pair parsing as injectGoldImmeTrade, sent under page name foreignexchangeimmetrade.
		ArrayList<String> strList = new ArrayList<String>(
				Arrays.asList(params.split("\\|")));

		for (String str : strList) {
			String menuParam[] = str.split("\\:");
			paramMap.put(menuParam[0], menuParam[1]);
		}

		ForeignExchangeImmeTradeCallback foreignExchangeImmeTradeCallback = new ForeignExchangeImmeTradeCallback(
				this);
		asyncInjectTask = new AsyncTaskInjectServices(activity);
		asyncInjectTask.execute(foreignExchangeImmeTradeCallback,
				InjectReturnType.pageParams, "foreignexchangeimmetrade",
				paramMap);
	}

	// 门户注入外汇委托交易
	final void injectForeignExchangeEntrustTrade(String params) {
		HashMap<String, String> paramMap = new HashMap<String, String>();

		// Same pair parsing as injectGoldImmeTrade, sent under page name
		// foreignexchangeentrusttrade.
		ArrayList<String> strList = new ArrayList<String>(
				Arrays.asList(params.split("\\|")));

		for (String str : strList) {
			String menuParam[] = str.split("\\:");
			paramMap.put(menuParam[0], menuParam[1]);
		}

		ForeignExchangeEntrustTradeCallback foreignExchangeEntrustTradeCallback = new ForeignExchangeEntrustTradeCallback(
				this);
		asyncInjectTask = new AsyncTaskInjectServices(activity);
		asyncInjectTask.execute(foreignExchangeEntrustTradeCallback,
				InjectReturnType.pageParams, "foreignexchangeentrusttrade",
				paramMap);
	}

	// 门户注入礼品查询
	final void injectGiftQuery(String params) {
		// params is never read, so the gift query request always carries an empty map and cannot
		// fail on malformed input.
		HashMap<String, String> paramMap = new HashMap<String, String>();

		GiftQueryCallback giftQueryCallback = new GiftQueryCallback(this);
		asyncInjectTask = new AsyncTaskInjectServices(activity);
		asyncInjectTask.execute(giftQueryCallback,
				InjectReturnType.pageParams, "giftquery", paramMap);
	}

	// 门户注入礼品兑换
	final void injectGiftExchange(String params) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Same pair parsing as injectGoldImmeTrade, sent under page name giftexchange.
		ArrayList<String> strList = new ArrayList<String>(
				Arrays.asList(params.split("\\|")));

		for (String str : strList) {
			String menuParam[] = str.split("\\:");
			paramMap.put(menuParam[0], menuParam[1]);
		}

		GiftExchangeCallback giftExchangeCallback = new GiftExchangeCallback(
				this);
		asyncInjectTask = new AsyncTaskInjectServices(activity);
		asyncInjectTask.execute(giftExchangeCallback,
				InjectReturnType.pageParams, "giftexchange", paramMap);
	}

	// 门户注入电子支付开通
	final void injectEpayOpen(String params) {
		HashMap<String, String> paramMap = new HashMap<String, String>();

		// Same pair parsing as injectGoldImmeTrade, sent under page name epayopen.
		ArrayList<String> strList = new ArrayList<String>(
				Arrays.asList(params.split("\\|")));

		for (String str : strList) {
			String menuParam[] = str.split("\\:");
			paramMap.put(menuParam[0], menuParam[1]);
		}

		EpayOpenCallback injectEpayOpenCallback = new EpayOpenCallback(this);
		asyncInjectTask = new AsyncTaskInjectServices(activity);
		asyncInjectTask.execute(injectEpayOpenCallback,
				InjectReturnType.pageParams, "epayopen", paramMap);
	}
}
