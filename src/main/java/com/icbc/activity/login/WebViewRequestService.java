/*
 * Turns link clicks in the welcome page's HTML into native navigation. Page script calls execute
 * with an action name, which is matched case-insensitively against a fixed set of names. The
 * matched name picks a MenuEntity by id from ICBCAllMenuService's sub-menu map, and that entry is
 * passed to the owning WelcomeActivity's navigationService.openMenu. If the needed menu id is not
 * in the map, the activity's showFullVersionNotSupported runs instead and nothing opens.
 */
package com.icbc.activity.login;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService;
import com.icbc.service.ICBCAllMenuService.MenuType;

/**
 * WelcomeActivity registers one instance under the JavaScript name RequestService, so the onClick
 * handlers in its HTML templates reach execute.
 */
class WebViewRequestService {

	/**
	 * Owning activity, used for the not-supported alert and for navigationService.
	 */
	final WelcomeActivity activity;

	WebViewRequestService(WelcomeActivity activity) {
		this.activity = activity;
	}

	/**
	 * The annotation lets page script call execute; WebView runs such calls on its own bridge
	 * thread, not on the main thread.
	 */
	@JavascriptInterface
	public void execute(String action) {
		try {
			// An empty action does nothing; any other unmatched action, null included, reaches
			// openMenu with menu still null.
			if (!"".equals(action)) {
				MenuEntity menu = null;
				// The checks are separate ifs, but each action string can match at most one of
				// them, so only one branch sets menu.
				if ("AuthorityModify".equalsIgnoreCase(action)) {
					menu = ICBCAllMenuService.getSubMenuById().get("setting_4");
					if (menu == null) {
						activity.showFullVersionNotSupported();
						return;
					}
				}
				// The four draw-gift actions share the setting_1 entry; setType and setParam are
				// applied to a clone so the map's entry keeps its own values.
				if ("FestivalDrawGift".equalsIgnoreCase(action)) {
					 MenuEntity menuEntity = ICBCAllMenuService.getSubMenuById().get("setting_1");
					 if (menuEntity == null) {
						 activity.showFullVersionNotSupported();
						 return;
					 }
					 menu = (MenuEntity) menuEntity.clone();
					 menu.setType(MenuType.webview.toString());
					// The four parameter strings differ only in their transID and only values.
					menu.setParam("dse_operationName=client_DrawGiftOp&tranFlag=1&drawPageId=0&transID=9&only=1");
				}
				if ("BirthDayDrawGift".equalsIgnoreCase(action)) {
					MenuEntity menuEntity = ICBCAllMenuService.getSubMenuById().get("setting_1");
					if (menuEntity == null) {
						activity.showFullVersionNotSupported();
						return;
					}
					menu = (MenuEntity) menuEntity.clone();
					menu.setType(MenuType.webview.toString());
					menu.setParam("dse_operationName=client_DrawGiftOp&tranFlag=1&drawPageId=0&transID=10&only=1");
				}
				if ("LongStandDrawGift".equalsIgnoreCase(action)) {
					MenuEntity menuEntity = ICBCAllMenuService.getSubMenuById().get("setting_1");
					if (menuEntity == null) {
						activity.showFullVersionNotSupported();
						return;
					}
					menu = (MenuEntity) menuEntity.clone();
					menu.setType(MenuType.webview.toString());
					menu.setParam("dse_operationName=client_DrawGiftOp&tranFlag=1&drawPageId=0&transID=14&only=0");
				}
				if ("FirstLogonDrawGift".equalsIgnoreCase(action)) {
					MenuEntity menuEntity = ICBCAllMenuService.getSubMenuById().get("setting_1");
					if (menuEntity == null) {
						activity.showFullVersionNotSupported();
						return;
					}
					menu = (MenuEntity) menuEntity.clone();
					menu.setType(MenuType.webview.toString());
					menu.setParam("dse_operationName=client_DrawGiftOp&tranFlag=1&drawPageId=0&transID=32&only=0");
				}
				if ("TryOut".equalsIgnoreCase(action)) {
					menu = ICBCAllMenuService.getSubMenuById().get("setting_22");
					if (menu == null) {
						activity.showFullVersionNotSupported();
						return;
					}
					menu = (MenuEntity) menu.clone();
				}
				// This action and the ones after it open the map's entry itself, without cloning.
				if ("PrivateEntrust".equalsIgnoreCase(action)) {
					menu = ICBCAllMenuService.getSubMenuById().get("PrivateEntrustConfim_1");
					if (menu == null) {
						activity.showFullVersionNotSupported();
						return;
					}
				}
				if ("SwitchCustAuthenType".equalsIgnoreCase(action)) {
					menu = ICBCAllMenuService.getSubMenuById().get("setting_37");
					if (menu == null) {
						activity.showFullVersionNotSupported();
						return;
					}
				}
				if ("VipService".equalsIgnoreCase(action)) {
					menu = ICBCAllMenuService.getSubMenuById().get("setting_12");
					if (menu == null) {
						activity.showFullVersionNotSupported();
						return;
					}
				}
				if ("LoginLog".equalsIgnoreCase(action)) {
					menu = ICBCAllMenuService.getSubMenuById().get("setting_42");
					if (menu == null) {
						activity.showFullVersionNotSupported();
						return;
					}
				}
				if ("ChangeArea".equalsIgnoreCase(action)) {
					menu = ICBCAllMenuService.getSubMenuById().get("account_6");
					if (menu == null) {
						activity.showFullVersionNotSupported();
						return;
					}
				}
				activity.navigationService.openMenu(menu);
			}
		} catch (Exception e) {
			// Any exception, such as a failed clone or a navigation error, is logged and
			// swallowed, so page script sees no error.
			Log.e("WebViewRequestService", "execute failed for " + action, e);
		}
	}
}
