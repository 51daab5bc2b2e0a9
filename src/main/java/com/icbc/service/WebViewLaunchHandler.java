/*
 * Launches the web view activity on any message. It passes the fixed param string, an Inject or
 * Normal request type chosen by the inject flag, and the menu entity only when one was supplied.
 */
package com.icbc.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.icbc.activity.web.ICBCWebView;
import com.icbc.directbank.R;
import com.icbc.pojo.MenuEntity;

// 打开网页菜单，可选注入模式
class WebViewLaunchHandler extends Handler {
    final ICBCNavigationService service;
    final String param;
    final boolean inject;
    final MenuEntity menu;

    WebViewLaunchHandler(ICBCNavigationService s, String p, boolean i, MenuEntity m) {
        this.service = s; this.param = p; this.inject = i; this.menu = m;
    }

    @Override
    public void handleMessage(Message msg) {
        Intent intent = new Intent(service.activity, ICBCWebView.class);
        intent.putExtra("param", param);
        if (inject) {
            intent.putExtra("RequestType", ICBCWebView.WebViewRequestType.Inject);
        } else {
            intent.putExtra("RequestType", ICBCWebView.WebViewRequestType.Normal);
        }
        // A null menu is allowed, and the web view then receives no "menu" extra.
        if (menu != null) {
            intent.putExtra("menu", menu);
        }
        service.activity.startActivity(intent);
        // The fade animations apply to this launch because the call directly follows
        // startActivity.
        service.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
