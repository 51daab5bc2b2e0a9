/*
 * Turns a decoded QR scan result into navigation inside the host activity. dispatchQrAction reads
 * action, params, menuid and clogin from the map and routes each known action to a menu opened
 * through the activity's navigationService; exceptions are reported to the caller's handler as a
 * FAILED message. requestSessionForQrCode sends the scanned content in an asynchronous session
 * request whose callbacks receive this service. findMenuEntry supplies menu entries for QR actions
 * that carry a menu id.
 */
package com.icbc.service;

import android.os.Handler;
import android.os.Message;

import com.icbc.activity.base.BaseActivity;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.database.QRCodeDao;
import com.icbc.directbank.R;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService.MenuType;
import com.icbc.service.TransactionService.TransactionType;
import com.icbc.view.ICBCDialog;
import com.icbc.view.ToastUtil;

import java.util.HashMap;

/**
 * 二维码扫描结果处理
 */
public class ICBCQRCodeService {
	BaseActivity activity;
	Handler handler;
	QRCodeDao qrParser;

	public ICBCQRCodeService(BaseActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		qrParser = new QRCodeDao();
	}

	/**
	 * 根据排序id得到二维码菜单
	 * @param sortId  排序id
	 * @return
	 */
	final MenuEntity findMenuEntry(String sortId) {
		// The main-menu map is searched first and the sub-menu map only if that finds nothing; the
		// edits below are made on the object returned by clone().
		MenuEntity menu = null;
		if (ICBCAllMenuService.getMainMenuById().containsKey(sortId)) {
			menu = (MenuEntity) ICBCAllMenuService.getMainMenuById().get(sortId).clone();
		}

		if (menu == null && ICBCAllMenuService.getSubMenuById().containsKey(sortId)) {
			menu = (MenuEntity) ICBCAllMenuService.getSubMenuById().get(sortId).clone();
		}
		// 二维码扫描来的都是需要登录的菜单
		if (menu != null && menu.getEnumType() == MenuType.submenu) {
			menu.setType(MenuType.webview.toString());
			menu.setNeedLogin("1");
			if (ICBCAllMenuService.getMainMenuById().containsKey(menu.getId())) {
				menu.setParentId("mainmenu_" + menu.getId());
			} else {
				menu.setParentId(menu.getId());
			}
			menu.setId("");
		}
		return menu;
	}

	/**
	 * 扫码相关操作返回结果给调用者
	 */
	final void sendFailure() {
		// Only obj is set; the message goes to the handler given to the constructor.
		Message msg = Message.obtain();
		msg.obj = HandleQRCodeResult.FAILED;
		handler.sendMessage(msg);
	}

	/**
	 * 匿名访问银行二维码打开web页面时，请求建立会话
	 * @param strURL    二维码内容
	 * @param blnIsQRLink 链接类二维码标志
	 */
	public void requestSessionForQrCode(final String strURL,final boolean blnIsQRLink) {
		
		final Message msg = Message.obtain();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("netType", "46");
		// 网络类型
		param.put("qrCode", strURL);
		HttpReqEntity req = new HttpReqEntity();
		req.setTransactionType(TransactionType.EstablishSessionWithOutUpdateWithOutError);
		req.setReqParams(param);
		// The message obtained above and the scan arguments go to the result callback.
		activity.doAsync(req, null, new QRCodeResultCallback(this, msg, strURL, blnIsQRLink), new QRCodeServiceCallback(this));
	}

	/**
	 * 根据扫码结果分发处理
	 * @param map
	 */
	public void dispatchQrAction(HashMap map) {
		try {
			// When action or params is missing, the method returns without reporting failure.
			if (map.get("action") == null || map.get("params") == null) {
				return;
			}
			if (map.get("menuid") == null) {
				map.put("menuid", "");
			}

			String action = map.get("action").toString();
			String params = map.get("params").toString();
			String menuid = map.get("menuid").toString();
			// There is no null check on clogin, so a missing key throws, which reaches the catch
			// below and reports failure. Boolean.valueOf is true only for "true", ignoring case.
			boolean clogin = Boolean.valueOf(map.get("clogin").toString());

			// Actions are matched ignoring case; an unknown action does nothing.
			if ("qrmenu".equalsIgnoreCase(action)) {
				MenuEntity mainMenu = ICBCAllMenuService.resolveMenu(params);
				// A show value of "0" counts as hidden; a null or hidden menu gets a dialog chosen
				// by client version type.
				if (mainMenu != null && !"0".equals(mainMenu.getShow())) {
					activity.navigationService.openMenu(mainMenu);
				}
				else{
					if (ClientVersionType.Full == Constants.clientVersionType) {
						ICBCDialog.createAlertDialog(activity, activity.getString(R.string.jump_menu_not_support_full)).show();
					}else {						
						ICBCDialog.createMenuUnsupportedDialog(activity).show();					
					}
				}
			} else if ("b2c".equalsIgnoreCase(action)) {
				MenuEntity menu2 = new MenuEntity();
				menu2.setType(MenuType.b2cwebview.toString());
				menu2.setNeedLogin("0");
				menu2.setId("B2CInject");
				menu2.setParam(
						"interfaceName=ICBC_WAPB_B2C&interfaceVersion=1.0.0.6&netType=15&token=NewB2C&clientType=2&isQRCodeOrder=1&iQRCodeOrderID="
								+ map.get("qrPID").toString());
				activity.navigationService.openMenu(menu2);
			} else if ("b2c_3".equalsIgnoreCase(action)) {
				MenuEntity menu2 = new MenuEntity();
				menu2.setType(MenuType.b2cwebview.toString());
				menu2.setNeedLogin("0");
				menu2.setId("B2CInject");
				menu2.setParam(
						"interfaceName=ICBC_WAPB_B2C&interfaceVersion=1.0.0.6&netType=15&token=NewB2C&clientType=2&isQRCodeOrder=2&iQRCodeOrderID="
								+ map.get("params").toString());
				activity.navigationService.openMenu(menu2);
			} else if ("ebill".equalsIgnoreCase(action)) {
				// Example: "a|b" opens "a" when logged in and "b" otherwise; params without "|"
				// throw at index 1 and report failure.
				String paramLogin = params.split("\\|")[0];
				String paramNoLogin = params.split("\\|")[1];
				if (activity.getUserSession().isSessionFlagOn()) {// 登录状态
					MenuEntity menu = new MenuEntity();
					menu.setParam(paramLogin);
					menu.setNeedLogin("1");
					menu.setId("");
					menu.setParentId("");
					menu.setType(MenuType.webview.toString());
					activity.navigationService.openMenu(menu);
				} else {// 未登录状态
					MenuEntity menu = new MenuEntity();
					menu.setParam(paramNoLogin);
					menu.setNeedLogin("0");
					menu.setId("");
					menu.setParentId("");
					menu.setType(MenuType.portaltradewebview.toString());
					activity.navigationService.openMenu(menu);
				}
			} else if ("webview".equalsIgnoreCase(action)) {
				if (clogin) {// 登录
					QRCodeHandler qrHandler = new QRCodeHandler(this, menuid, params);
					// Opening is deferred to QRCodeHandler after login is ensured.
					activity.navigationService.ensureLoggedIn(qrHandler, clogin);
				} else {// 未登录
					MenuEntity menu = findMenuEntry(menuid);
					// Only a webview-type entry is passed on; otherwise null is passed.
					if (menu != null && menu.getEnumType() == MenuType.webview) {
						activity.navigationService.openPortalTradeWebView(params, menu);
					}else {						
						activity.navigationService.openPortalTradeWebView(params, (MenuEntity)null);
					}
				}
			} else if ("externalwebview".equalsIgnoreCase(action)) {
				String sUrl = map.get("params").toString();
				// An empty URL shows a toast and reports failure.
				if ("".equals(sUrl)) {
					ToastUtil.show(activity, "活动链接地址为空。");
					sendFailure();
				} else {
					MenuEntity menu = new MenuEntity();
					menu.setType(MenuType.externalwebview.toString());
					menu.setParam(sUrl);
					activity.navigationService.openExternalWebView(menu);
				}
			}

		} catch (Exception ex) {
			// Any exception during dispatch becomes a FAILED message to the handler.
			sendFailure();
		}
	}

	/**
	 * Carried in Message.obj to tell the caller the outcome.
	 */
	public enum HandleQRCodeResult
	{
		SUCCESS, FAILED
	}

	public enum QRCodeType
	{
		TRADE, LINK
	}

}
