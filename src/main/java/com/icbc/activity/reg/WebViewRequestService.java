/*
 * JavaScript bridge for the success page's tip WebView: each link passes a function id to execute,
 * which resolves it to a menu and opens it through the activity's navigation service.
 */
package com.icbc.activity.reg;

import android.webkit.JavascriptInterface;

import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService;

class WebViewRequestService {
	final SelfRegSuccessActivity activity;

	WebViewRequestService(SelfRegSuccessActivity activity) {
		this.activity = activity;
	}

	/**
	 * The annotation makes execute callable from page script.
	 */
	@JavascriptInterface
	public void execute(String functionID) {
		try {
			MenuEntity menu = ICBCAllMenuService.resolveMenu(functionID);
			// Unknown ids (a null menu) do nothing, and any exception is caught, so a failed
			// lookup never reaches the page.
			if (menu != null) {
				activity.navigationService.openMenu(menu);
			}
		} catch (Exception e) {
		}
	}

}
