package com.icbc.activity.login;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService;
import com.icbc.service.ICBCAllMenuService.MenuType;

class WebViewRequestService {

	final WelcomeActivity activity;

	WebViewRequestService(WelcomeActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void execute(String paramString) {
		try {
			if (!"".equals(paramString)) {
				MenuEntity localMenuEntity = null;
				if ("AuthorityModify".equalsIgnoreCase(paramString)) {
					localMenuEntity = (MenuEntity) ICBCAllMenuService.getSubMenuById().get("setting_4");
					if (localMenuEntity == null) {
						activity.showFullVersionNotSupported();
						return;
					}
				}
				if ("FestivalDrawGift".equalsIgnoreCase(paramString)) {
					 MenuEntity menuEntity = (MenuEntity) ICBCAllMenuService.getSubMenuById().get("setting_1");
					 if (menuEntity == null) {
						 activity.showFullVersionNotSupported();
						 return;
					 }
					 localMenuEntity = (MenuEntity) menuEntity.clone();
					 localMenuEntity.setType(MenuType.webview.toString());
					localMenuEntity.setParam("dse_operationName=client_DrawGiftOp&tranFlag=1&drawPageId=0&transID=9&only=1");
				}
				if ("BirthDayDrawGift".equalsIgnoreCase(paramString)) {
					MenuEntity menuEntity = (MenuEntity) ICBCAllMenuService.getSubMenuById().get("setting_1");
					if (menuEntity == null) {
						activity.showFullVersionNotSupported();
						return;
					}
					localMenuEntity = (MenuEntity) menuEntity.clone();
					localMenuEntity.setType(MenuType.webview.toString());
					localMenuEntity.setParam("dse_operationName=client_DrawGiftOp&tranFlag=1&drawPageId=0&transID=10&only=1");
				}
				if ("LongStandDrawGift".equalsIgnoreCase(paramString)) {
					MenuEntity menuEntity = (MenuEntity) ICBCAllMenuService.getSubMenuById().get("setting_1");
					if (menuEntity == null) {
						activity.showFullVersionNotSupported();
						return;
					}
					localMenuEntity = (MenuEntity) menuEntity.clone();
					localMenuEntity.setType(MenuType.webview.toString());
					localMenuEntity.setParam("dse_operationName=client_DrawGiftOp&tranFlag=1&drawPageId=0&transID=14&only=0");
				}
				if ("FirstLogonDrawGift".equalsIgnoreCase(paramString)) {
					MenuEntity menuEntity = (MenuEntity) ICBCAllMenuService.getSubMenuById().get("setting_1");
					if (menuEntity == null) {
						activity.showFullVersionNotSupported();
						return;
					}
					localMenuEntity = (MenuEntity) menuEntity.clone();
					localMenuEntity.setType(MenuType.webview.toString());
					localMenuEntity.setParam("dse_operationName=client_DrawGiftOp&tranFlag=1&drawPageId=0&transID=32&only=0");
				}
				if ("TryOut".equalsIgnoreCase(paramString)) {
					localMenuEntity = (MenuEntity) ICBCAllMenuService.getSubMenuById().get("setting_22");
					if (localMenuEntity == null) {
						activity.showFullVersionNotSupported();
						return;
					}
					localMenuEntity = (MenuEntity) localMenuEntity.clone();
				}
				if ("PrivateEntrust".equalsIgnoreCase(paramString)) {
					localMenuEntity = (MenuEntity) ICBCAllMenuService.getSubMenuById().get("PrivateEntrustConfim_1");
					if (localMenuEntity == null) {
						activity.showFullVersionNotSupported();
						return;
					}
				}
				if ("SwitchCustAuthenType".equalsIgnoreCase(paramString)) {
					localMenuEntity = (MenuEntity) ICBCAllMenuService.getSubMenuById().get("setting_37");
					if (localMenuEntity == null) {
						activity.showFullVersionNotSupported();
						return;
					}
				}
				if ("VipService".equalsIgnoreCase(paramString)) {
					localMenuEntity = (MenuEntity) ICBCAllMenuService.getSubMenuById().get("setting_12");
					if (localMenuEntity == null) {
						activity.showFullVersionNotSupported();
						return;
					}
				}
				if ("LoginLog".equalsIgnoreCase(paramString)) {
					localMenuEntity = (MenuEntity) ICBCAllMenuService.getSubMenuById().get("setting_42");
					if (localMenuEntity == null) {
						activity.showFullVersionNotSupported();
						return;
					}
				}
				if ("ChangeArea".equalsIgnoreCase(paramString)) {
					localMenuEntity = (MenuEntity) ICBCAllMenuService.getSubMenuById().get("account_6");
					if (localMenuEntity == null) {
						activity.showFullVersionNotSupported();
						return;
					}
				}
				activity.navigationService.openMenu(localMenuEntity);
			}
		} catch (Exception e) {
			Log.e("WebViewRequestService", "execute failed for " + paramString, e);
		}
	}
}
