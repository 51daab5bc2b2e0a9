/*
 * Exposes portal-page actions to JavaScript. Injection and merchant login become handler messages
 * whose obj is an InjectType and whose Bundle holds the parameters. Activity launches, menu
 * changes and ajax fetches are posted with runOnUiThread, because bridge methods run off the main
 * thread. Saving pictures goes through a NativeWebViewCommonProxy.
 */
package com.icbc.activity.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.icbc.activity.base.BaseActivity;
import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService;
import com.icbc.service.ICBCInjectToAppService.InjectType;
import com.icbc.view.ToastUtil;

import java.util.HashMap;

/**
 * 门户页面可调用的本地服务(JS 对象 PortalRequestService)：注入原生交易、商户下单支付、
 * 保存商户应用为菜单、商户登录、拨号、保存图片、打开外部网址、取 JSON 数据。
 */
public class NativeWebViewPortalRequestProxy {

	final BaseActivity activity;
	final WebView webView;
	final Handler handler;

	public NativeWebViewPortalRequestProxy(BaseActivity activity, WebView webView, Handler handler) {
		this.activity = activity;
		this.webView = webView;
		this.handler = handler;
	}

	// 注入原生交易：参数 {menuId, injectParams}
	@JavascriptInterface
	public void executeNativeRequest(String json) {
		// The page JSON is parsed into string pairs and the whole map is passed on under "params".
		// The handler decides how menuId and injectParams are used.
		HashMap<String, String> params = JSONObject.parseObject(json, new TypeReference<HashMap<String, String>>() {
		});
		// Message.obtain with the handler sets the target; what is 0, and obj InjectType.Inject
		// selects the receiver's path.
		Message msg = Message.obtain(handler, 0, InjectType.Inject);
		Bundle data = new Bundle();
		data.putSerializable("params", params);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	// 商户订单提交到 B2C 支付页面
	@JavascriptInterface
	public void submitOrder(String interfaceName, String interfaceVersion, String tranData, String merSignMsg,
			String merCert, String clientType) {
		// All six arguments are passed through unchanged as the start parameters, and "mobileLife"
		// names the entry type.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("interfaceName", interfaceName);
		params.put("interfaceVersion", interfaceVersion);
		params.put("tranData", tranData);
		params.put("merSignMsg", merSignMsg);
		params.put("merCert", merCert);
		params.put("clientType", clientType);
		Intent intent = new Intent(activity, ICBCWebViewForB2C.class);
		intent.putExtra("startB2CType", "mobileLife");
		intent.putExtra("startB2CParams", params);
		activity.runOnUiThread(() -> activity.startActivity(intent));
	}

	// 把商户应用保存为“生活”分类下的第三方应用菜单
	@JavascriptInterface
	public void saveThirdApp(String json) {
		// The duplicate check, the menu change and both toasts run in one UI-thread task, so a
		// duplicate id returns before anything changes.
		MenuEntity app = JSONObject.parseObject(json, MenuEntity.class);
		activity.runOnUiThread(() -> {
			if (ICBCAllMenuService.findMobileLifeMenu(app.getId()) != null) {
				ToastUtil.show(activity, "该应用已在菜单中");
				return;
			}
			// Whatever the page sent, the entry is forced to type androidthirdapp and shown. It is
			// then added, and the user menus are saved in that order.
			app.setType(ICBCAllMenuService.MenuType.androidthirdapp.toString());
			app.setShow("1");
			ICBCAllMenuService.addMobileLifeMenu(app);
			ICBCAllMenuService.saveUserMenus();
			ToastUtil.show(activity, "已添加到我的菜单");
		});
	}

	// 商户要求登录手机银行：{callBackURL, callBackParams}
	@JavascriptInterface
	public void merLogin(String json) {
		// Only callBackURL and callBackParams are forwarded. Other keys are dropped, and a missing
		// key arrives as null.
		HashMap<String, String> params = JSONObject.parseObject(json, new TypeReference<HashMap<String, String>>() {
		});
		Message msg = Message.obtain(handler, 0, InjectType.MobilelifeInjectLogin);
		Bundle data = new Bundle();
		data.putString("callBackURL", params.get("callBackURL"));
		data.putString("callBackParams", params.get("callBackParams"));
		msg.setData(data);
		handler.sendMessage(msg);
	}

	@JavascriptInterface
	public void callPhoneNumber(String phoneNo) {
		// ACTION_DIAL fills in the dialer without placing the call.
		activity.runOnUiThread(() -> activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo))));
	}

	@JavascriptInterface
	public void savePicToAlbum(String url) {
		// A fresh common proxy is built for each call, using the same activity and handler.
		new NativeWebViewCommonProxy(activity, handler).savePicToAlbum(url);
	}

	@JavascriptInterface
	public void browseExternalURL(String url) {
		// The URL opens in an outside app rather than in this WebView.
		activity.runOnUiThread(() -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)));
	}

	// 取 JSON 数据后回调页面函数 functionName(数据)
	@JavascriptInterface
	public void getJsonData(String url, String functionName) {
		// The fetch starts from the UI thread. The page function is called only when a body
		// arrives, so a failed fetch calls nothing.
		activity.runOnUiThread(() -> activity.aQuery.ajax(url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String u, String json, AjaxStatus status) {
				if (json != null) {
					// toJSONString wraps the body as a quoted, escaped string literal, and the
					// page parses it with JSON.parse. Percent is escaped because javascript: URLs
					// are percent-decoded, so a body holding 50% would otherwise change.
					String literal = JSONObject.toJSONString(json).replace("%", "\\u0025");
					webView.loadUrl("javascript:" + functionName + "(JSON.parse(" + literal + "))");
				}
			}
		}));
	}
}
